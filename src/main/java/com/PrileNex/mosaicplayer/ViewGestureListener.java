/*
 * Callbacks for a touch sequence on a view: selected, scrolled by an x amount, and released.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

public interface ViewGestureListener
{
	public void onViewSelected(View view);
	public void onViewScrolled(View view, float scrollX);
	public void onViewReleased(View view);
}
