/*
 * Lets a swipe drive seeking. Selecting the view puts the player into seeking mode, sets
 * seekDisabled and resets the pending position to -1. Each scroll overwrites that position, and
 * release leaves seeking mode, seeks only if a position was set, then clears seekDisabled.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class SwipeGestureListener implements ViewGestureListener
{
	final LibraryActivity activity;
	
	SwipeGestureListener(LibraryActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onViewSelected(View v)
	{
		activity.libraryCore.getPlayer().setSeeking(true);
		activity.seekDisabled = true;
		// -1 marks that no scroll happened yet, so a release without movement does not seek.
		activity.seekPosition = -1;
	}
	
	@Override
	public void onViewReleased(View v)
	{
		activity.libraryCore.getPlayer().setSeeking(false);
		
		// Apply seek
		if (activity.seekPosition != -1)
		{
			activity.libraryCore.getPlayer().seekToFraction(activity.seekPosition);
		}
		
		activity.seekDisabled = false;
	}
	
	@Override
	public void onViewScrolled(View v, float diff)
	{
		// The latest scroll difference wins and is passed to seekToFraction unchanged on release.
		activity.seekPosition = diff;
	}
}
