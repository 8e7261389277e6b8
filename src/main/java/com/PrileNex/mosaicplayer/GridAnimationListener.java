/*
 * Runs when the grid's current layout animation finishes. It clears that animation and its
 * listener, then refreshes the list. If search results exist, it starts an entry animation with
 * the activity's animationListener attached.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;
import android.view.animation.GridLayoutAnimationController;

class GridAnimationListener implements Animation.AnimationListener
{
	final LibraryActivity activity;
	
	GridAnimationListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onAnimationStart(Animation animation) 
	{
	}
	public void onAnimationEnd(Animation animation) 
	{
		activity.gridView.setLayoutAnimation(null);
		activity.gridView.setLayoutAnimationListener(null);
		
		// Refresh list now that the animation has ended
		activity.refreshList();
		
		// Apply animations
		if (activity.searchItems.size() != 0)
		{
			// When searchItems is empty no entry animation is built, and the refreshed grid
			// appears without one.
			GridLayoutAnimationController enterAnimation = activity.buildInAnimation();
			activity.gridView.setLayoutAnimation(enterAnimation);
			
			activity.gridView.setLayoutAnimationListener(activity.animationListener);
			enterAnimation.start();
		}
	}
	public void onAnimationRepeat(Animation animation) 
	{
	}
}
