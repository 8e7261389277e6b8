/*
 * Reports a position to the library only while the engine's current data source request still has
 * this task's generation, so reports for an earlier track are dropped.
 */
package com.PrileNex.mosaicplayer;

class CheckedProgressTask implements Runnable
{
	final AudioPlayer engine;
	long generation;
	int progress;

	public CheckedProgressTask(AudioPlayer player, long gen, int position)
	{
		engine = player;
		generation = gen;
		progress = position;
	}

	@Override
	public void run()
	{
		if (engine.dataSourceRequest != null && engine.dataSourceRequest.generation == generation)
			engine.library.onPositionUpdate(generation, progress, false);
	}
}
