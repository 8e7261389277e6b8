package com.PrileNex.mosaicplayer;

class SetScaleTask implements Runnable
{
	final AudioPlayer engine;
	
	private float ratio;
	
	public SetScaleTask(AudioPlayer player, float value)
	{
		engine = player;
		ratio = value;
	}
	
	@Override
	public void run()
	{
		// applyVolume runs only when the gain actually changes.
		if (engine.trackGain != ratio)
		{
			engine.trackGain = ratio;
			engine.applyVolume();
		}
	}
}
