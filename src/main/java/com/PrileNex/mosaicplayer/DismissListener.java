/*
 * Callback that options dialogs invoke once when they are dismissed.
 */
package com.PrileNex.mosaicplayer;

public interface DismissListener {
	public void onDismiss();
}
