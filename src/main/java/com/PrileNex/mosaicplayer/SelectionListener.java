package com.PrileNex.mosaicplayer;

public interface SelectionListener {
	/**
	 * onValueChanging reports interim values; onValueCommitted reports the final one.
	 */
	public void onValueCommitted(int newValue);
	public void onValueChanging(int newValue);
}
