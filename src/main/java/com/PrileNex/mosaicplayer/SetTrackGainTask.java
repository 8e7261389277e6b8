/*
 * Carries a track gain to an AudioPlayer and applies it when run executes. The unchanged check
 * uses exact float equality.
 */
package com.PrileNex.mosaicplayer;

class SetTrackGainTask implements Runnable
{
	final AudioPlayer engine;
	
	private float gain;
	
	public SetTrackGainTask(AudioPlayer player, float value)
	{
		engine = player;
		gain = value;
	}
	
	@Override
	public void run()
	{
		// applyVolume runs only when the gain actually changes.
		if (engine.trackGain != gain)
		{
			engine.trackGain = gain;
			engine.applyVolume();
		}
	}
}
