package com.PrileNex.mosaicplayer;

/**
 * Callback taking a scroll fraction and a row height.
 */
public interface ValueListener {
	void setFraction(float fraction);

	void setRowHeight(int rowHeight);
}
