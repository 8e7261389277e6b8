/*
 * Routes player messages to the activity by type. Track selection refreshes now-playing with the
 * player's current item, and position changes update the seek bar. Scan messages show the scan
 * dialog while media is scanning and the refresh dialog otherwise.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;

class PlaybackMessageListener implements MessageReceiver
{
	final LibraryActivity activity;

	PlaybackMessageListener(LibraryActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onMessage(final Context c, final PlayerMessage message)
	{
		// Types are compared with R.integer resource ids, so senders must use those same ids.
		if (message.type == R.integer.MSG_TRACKSELECTED)
		{	
			activity.updateNowPlaying(activity.libraryCore.getPlayer().getCurrentItem());
		}
		else if (message.type == R.integer.MSG_PLAYPOSITIONCHANGED)
		{
			activity.updateSeekBar();
		}
		else if (message.type == R.integer.MSG_MEDIASTORESCANNING)
		{
			if (activity.libraryCore.isMediaScanning())
				activity.showScanDialog();
			
			else activity.showRefreshDialog();
		}
	}
}
