/*
 * Ends a grid navigation: when the grid's layout animation finishes, this detaches that animation
 * and this listener from the grid and clears the activity's navigating flag.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;

class FlagResetAnimationListener implements Animation.AnimationListener
{
    final LibraryActivity activity;

    FlagResetAnimationListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Both are cleared so the grid keeps no finished controller or listener attached.
        activity.gridView.setLayoutAnimation(null);
        activity.gridView.setLayoutAnimationListener(null);
        activity.navigating = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}
}
