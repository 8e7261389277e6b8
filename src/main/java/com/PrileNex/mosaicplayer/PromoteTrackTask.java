/*
 * Makes the given item the next track. It drops any queued message 2, clears the current track,
 * and wakes the player handler with message 1 unless one is already queued.
 */
package com.PrileNex.mosaicplayer;

class PromoteTrackTask implements Runnable
{
	final AudioPlayer engine;
	
	private TrackItem item;
	
	public PromoteTrackTask(AudioPlayer player, TrackItem trackItem)
	{
		engine = player;
		item = trackItem;
	}
	
	@Override
	public void run()
	{
		engine.playerHandler.removeMessages(2);
		engine.nextTrack = item;
		engine.currentTrack = null;
		if (!engine.playerHandler.hasMessages(1))
			engine.playerHandler.sendEmptyMessage(1);
	}
}
