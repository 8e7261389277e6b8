/*
 * Reports a playback error to the library only if the current request's generation still matches,
 * so an error from an earlier track is dropped.
 */
package com.PrileNex.mosaicplayer;

class ErrorTask implements Runnable
{
	final AudioPlayer engine;
	long generation;

	public ErrorTask(AudioPlayer player, long gen)
	{
		engine = player;
		generation = gen;
	}

	@Override
	public void run()
	{
		if (engine.dataSourceRequest != null && engine.dataSourceRequest.generation == generation)
			engine.library.onPlaybackError(generation);
	}
}
