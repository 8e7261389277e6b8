/*
 * Receives the new thumb position, from 0 to 1, during a drag.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

public interface ScrollPositionListener {
	void onScrollChanged(View view, float position);
}
