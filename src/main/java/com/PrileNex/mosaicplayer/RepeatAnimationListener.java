/*
 * Ends the repeat indicator animation. It clears the animating flag, detaches and forgets the
 * overlay view, and redraws so that PlayerIndicatorView paints the static icon again; the next
 * animated change creates a new overlay.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;

class RepeatAnimationListener implements Animation.AnimationListener {
    final PlayerIndicatorView view;

    RepeatAnimationListener(PlayerIndicatorView view) {
        this.view = view;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        view.repeatAnimating = false;
        if (view.repeatView != null) {
            if (view.rootView != null) {
                view.rootView.removeView(view.repeatView);
            }

            view.repeatView = null;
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
