/*
 * Finishes a tab switch: when the labels' fade-out ends, it sets their text for the new tab and
 * fades them back in over 250 ms.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

class TabSwitchAnimationListener implements Animation.AnimationListener {
    final PlayerView host;

    TabSwitchAnimationListener(PlayerView host) {
        this.host = host;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        host.setTabText(host.activeTab);
        // Resets the white pressed colour that TabTouchListener leaves on a label released inside
        // it.
        host.tabLeftLabel.setTextColor(Color.BLACK);
        host.tabRightLabel.setTextColor(Color.BLACK);
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(250);
        fadeIn.setFillAfter(true);
        host.tabLeftLabel.startAnimation(fadeIn);
        host.tabRightLabel.startAnimation(fadeIn);
    }
}
