package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;

class TopBarHideListener implements Animation.AnimationListener
{
    final LibraryActivity activity;

    TopBarHideListener(LibraryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Removes the bottom bar from layout once its animation ends, so it takes no space. A
        // selection or preview shown while it slid out brings it back.
        activity.bottomBar.setVisibility(View.GONE);
        activity.updatePreviewBar();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
