/*
 * Stores a position for a track id in the library, with no generation check.
 */
package com.PrileNex.mosaicplayer;

class ProgressTask implements Runnable
{
	final AudioPlayer engine;
	long trackId;
	int progress;

	public ProgressTask(AudioPlayer player, long track, int position)
	{
		engine = player;
		trackId = track;
		progress = position;
	}

	@Override
	public void run()
	{
		engine.library.setItemPosition(trackId, progress);
	}
}
