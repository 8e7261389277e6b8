/*
 * Seeks to a fraction of a track. A pending or unloaded track stores the target as its position,
 * while a loaded one seeks the media player directly. With a length of 200000 and a fraction of
 * 0.25, the position becomes 50000.
 */
package com.PrileNex.mosaicplayer;

class SeekTask implements Runnable
{
	final AudioPlayer engine;
	final float seekFraction;
	
	SeekTask(AudioPlayer player, float percentage)
	{
		engine = player;
		seekFraction = percentage;
	}
	
	@Override
	public void run()
	{
		if (engine.nextTrack != null)
			engine.nextTrack.position = (int)(engine.nextTrack.length * seekFraction);
		else if (engine.currentTrack != null)
			if (engine.currentTrack.loadState != LoadState.LOADED)
				engine.currentTrack.position = (int)(engine.currentTrack.length * seekFraction);
			else
				engine.mediaPlayer.seekTo((int)(engine.mediaPlayer.getDuration() * seekFraction));
	}
}
