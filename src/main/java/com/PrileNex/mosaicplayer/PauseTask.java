package com.PrileNex.mosaicplayer;

class PauseTask implements Runnable
{
	final AudioPlayer engine;
	
	PauseTask(AudioPlayer player)
	{
		engine = player;
	}
	
	@Override
	public void run()
	{
		// A pending nextTrack only records the command; it is not sent to playerHandler.
		if (engine.nextTrack != null)
			engine.nextTrack.command = PlayCommand.PAUSE;
		else if (engine.currentTrack != null)
			if (engine.currentTrack.loadState == LoadState.LOADED)
			{
				engine.currentTrack.command = PlayCommand.PAUSE;
				
				// The hasMessages check keeps at most one message 1 queued.
				if (!engine.playerHandler.hasMessages(1))
					engine.playerHandler.sendEmptyMessage(1);
			}
			else
				// A play not yet started on a track still to be loaded is dropped.
				engine.currentTrack.command = PlayCommand.NONE;
	}
}
