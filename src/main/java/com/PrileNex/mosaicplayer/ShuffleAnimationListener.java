/*
 * Finishes a shuffle indicator animation by clearing shuffleAnimating and removing the overlay
 * ImageView from the root view. It then drops the reference and invalidates, so onDraw again
 * paints the shuffle icon itself.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;

class ShuffleAnimationListener implements Animation.AnimationListener {
    final PlayerIndicatorView view;

    ShuffleAnimationListener(PlayerIndicatorView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.shuffleAnimating = false;
        if (view.shuffleView != null) {
            if (view.rootView != null) {
                view.rootView.removeView(view.shuffleView);
            }

            view.shuffleView = null;
        }
        view.invalidate();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
