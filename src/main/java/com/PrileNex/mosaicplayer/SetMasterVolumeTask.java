/*
 * Carries a new master volume to an AudioPlayer. The value is written and applied only when run
 * executes, on whichever thread runs the task.
 */
package com.PrileNex.mosaicplayer;

class SetMasterVolumeTask implements Runnable
{
	final AudioPlayer engine;
	
	private float ratio;
	
	public SetMasterVolumeTask(AudioPlayer player, float value)
	{
		engine = player;
		ratio = value;
	}
	
	@Override
	public void run()
	{
		// Unlike SetTrackGainTask, this reapplies the volume even when the value is unchanged.
		engine.masterVolume = ratio;
		engine.applyVolume();
	}
}
