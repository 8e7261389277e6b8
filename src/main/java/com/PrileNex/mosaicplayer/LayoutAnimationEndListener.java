/*
 * Runs between the out and in animations of a grid navigation: when the outgoing layout animation
 * ends, it detaches it, clears the filter text and reloads the list, then starts the incoming
 * animation from buildInAnimation with endAnimationListener attached.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;

class LayoutAnimationEndListener implements Animation.AnimationListener
{
    final LibraryActivity activity;

    LayoutAnimationEndListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }

    @Override public void onAnimationStart(Animation animation) {}
    @Override public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Detached before the reload so the controller set below is the only one on the grid.
        activity.gridView.setLayoutAnimation(null);
        activity.gridView.setLayoutAnimationListener(null);
        activity.clearFilterText();
        activity.reloadList();

        // With null or empty searchItems no further animation runs, so navigation ends here.
        if (activity.searchItems != null && activity.searchItems.size() > 0)
        {
            GridLayoutAnimationController controller = activity.buildInAnimation();
            activity.gridView.setLayoutAnimation(controller);
            activity.gridView.setLayoutAnimationListener(activity.endAnimationListener);
            controller.start();
        }
        else
            activity.navigating = false;
    }
}
