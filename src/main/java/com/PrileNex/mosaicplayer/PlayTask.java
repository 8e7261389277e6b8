/*
 * Requests playback. A pending next track just gets PLAY_START, and a current track in ERROR gets
 * an ErrorTask keyed by its startTime. Any other current track gets PLAY_START plus a single
 * message 1 to the player handler.
 */
package com.PrileNex.mosaicplayer;

class PlayTask implements Runnable
{
	final AudioPlayer engine;
	
	PlayTask(AudioPlayer player)
	{
		engine = player;
	}
	
	@Override
	public void run()
	{
		if (engine.nextTrack != null)
			engine.nextTrack.command = PlayCommand.PLAY_START;
		else if (engine.currentTrack != null)
			if (engine.currentTrack.loadState == LoadState.ERROR)
				engine.mainHandler.post(new ErrorTask(engine, engine.currentTrack.startTime));
			else
			{
				engine.currentTrack.command = PlayCommand.PLAY_START;
				
				if (!engine.playerHandler.hasMessages(1))
					engine.playerHandler.sendEmptyMessage(1);
			}
	}
}
