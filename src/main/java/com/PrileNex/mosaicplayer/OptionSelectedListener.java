/*
 * Receives the dialog's stored position and the chosen option's id or row.
 */
package com.PrileNex.mosaicplayer;

public interface OptionSelectedListener {
	public void onOptionSelected(int arrayIndex, int selected);
}
