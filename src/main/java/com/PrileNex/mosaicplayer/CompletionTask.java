/*
 * Reports a finished track to the library only if the current request's generation still matches,
 * so a completion for an earlier track is dropped.
 */
package com.PrileNex.mosaicplayer;

class CompletionTask implements Runnable
{
	final AudioPlayer engine;
	long generation;

	public CompletionTask(AudioPlayer player, long gen)
	{
		engine = player;
		generation = gen;
	}

	@Override
	public void run()
	{
		if (engine.dataSourceRequest != null && engine.dataSourceRequest.generation == generation)
			engine.library.onTrackComplete(generation);
	}
}
