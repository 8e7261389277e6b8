/*
 * Sends the last recorded position to the library, flagged true, only if its track id still
 * matches the current request's generation. Both values are read together under engine.lock.
 */
package com.PrileNex.mosaicplayer;

class ProgressUpdateTask implements Runnable
{
	final AudioPlayer engine;
	
	ProgressUpdateTask(AudioPlayer player)
	{
		engine = player;
	}
	
	@Override
	public void run()
	{
		int lastPOS;
		long posID;
		synchronized (engine.lock)
		{
			lastPOS = engine.lastPosition;
			posID = engine.lastPositionTrackId;
		}
		
		if (engine.dataSourceRequest != null && engine.dataSourceRequest.generation == posID)
			engine.library.onPositionUpdate(posID, lastPOS, true);
	}
}
