package com.PrileNex.mosaicplayer;

class SetOffsetTask implements Runnable
{
	final AudioPlayer engine;
	
	private float ratio;
	
	public SetOffsetTask(AudioPlayer player, float value)
	{
		engine = player;
		ratio = value;
	}
	
	@Override
	public void run()
	{
		// Unlike SetScaleTask, this reapplies the volume even when the value is unchanged.
		engine.masterVolume = ratio;
		engine.applyVolume();
	}
}
