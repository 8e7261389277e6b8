/*
 * Callback pair for an index becoming selected or deselected.
 */
package com.PrileNex.mosaicplayer;

public interface IndexListener {
	void onIndexSelected(int index);
	void onIndexDeselected(int index);

}
