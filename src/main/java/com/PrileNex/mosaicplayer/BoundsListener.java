/*
 * Callback that receives a view's new left, top, right and bottom edges with a boolean flag.
 */
package com.PrileNex.mosaicplayer;

public interface BoundsListener
{
	public void onBoundsChanged(boolean position, int left, int top, int right, int bottom);
}
