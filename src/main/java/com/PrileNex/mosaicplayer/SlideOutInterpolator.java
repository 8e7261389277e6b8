/*
 * Stateless mapping that returns the distance from 1, so an input above 1 comes back positive; for
 * example, 1.5 gives 0.5.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Interpolator;

/**
 * An interpolator that runs the animation backwards.
 */
public class SlideOutInterpolator implements Interpolator {
	final MosaicView view;
	
	public SlideOutInterpolator(MosaicView view) {
		this.view = view;
	}

	/**
	 * Maps 0..1 to 1..0
	 */
	@Override
	public float getInterpolation(float input) {
		// For input in 0..1 this equals 1 - input, e.g. 0.25 gives 0.75.
		return Math.abs(input - 1.0f);
	}
}
