package com.PrileNex.mosaicplayer;

/**
 * Callback taking a float fraction and an int offset.
 */
public interface ValueListener {
	void setFraction(float f);

	void setOffset(int o);
}
