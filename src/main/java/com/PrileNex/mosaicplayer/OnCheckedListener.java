/*
 * Single-method callback: view is the tapped view and checked is the proposed state.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

/**
 * Told when the user taps a user-checkable CheckableView. Returning false refuses the new state.
 */
public interface OnCheckedListener {
	boolean onCheckedChanged(View view, boolean checked);
}
