/*
 * Detaches the layout animation and this listener from the activity's grid when the animation
 * ends, so later layouts do not replay it; start and repeat events are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.view.animation.Animation;

class ClearLayoutAnimationListener implements Animation.AnimationListener
{
	final LibraryActivity activity;

	ClearLayoutAnimationListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onAnimationEnd(Animation animation) 
	{
		activity.gridView.setLayoutAnimation(null);
		activity.gridView.setLayoutAnimationListener(null);
	}

	public void onAnimationRepeat(Animation animation) { }
	public void onAnimationStart(Animation animation) { }
	
}
