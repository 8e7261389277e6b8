/*
 * Interpolator that runs an animation backwards: input 0 gives 1, 0.25 gives 0.75, and 1 gives 0.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Interpolator;

class ReverseInterpolator implements Interpolator {
    ReverseInterpolator() {
    }

    @Override
    public float getInterpolation(float input) {
        return Math.abs(input - 1.0F);
    }
}
