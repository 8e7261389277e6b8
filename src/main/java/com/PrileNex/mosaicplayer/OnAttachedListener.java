/*
 * Callback that EqualizerManager fires once after its next attachPlayer.
 */
package com.PrileNex.mosaicplayer;

public interface OnAttachedListener {
	void onAttached();
}
