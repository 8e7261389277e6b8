/*
 * Animation callback that, once the animation it is attached to finishes, takes the activity's
 * upper select bar out of the layout; start and repeat events are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;

class BottomBarHideListener implements Animation.AnimationListener
{
    final LibraryActivity activity;

    BottomBarHideListener(LibraryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // GONE, unlike INVISIBLE, also frees the space the bar took in the layout.
        activity.upperSelectBar.setVisibility(View.GONE);
    }
    
    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
