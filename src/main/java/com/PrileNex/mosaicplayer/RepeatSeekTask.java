package com.PrileNex.mosaicplayer;

import java.util.TimerTask;

class RepeatSeekTask extends TimerTask {
	final PlayerBar ins;

	RepeatSeekTask(PlayerBar a_ins)
	{
		ins = a_ins;
	}

	@Override
	public void run() 
	{
		ins.seekState |= 0x80;
		int skipMs = ins.shortSkipMs;
		// With smoothSeek, the first longSkipDelayTicks - 1 ticks use shortSkipMs and later ticks use
		// longSkipMs.
		if (ins.smoothSeek) { 
			if (ins.ticksUntilLongSkip > 1) 
				--ins.ticksUntilLongSkip;
			else
				skipMs = ins.longSkipMs;
		}

		// Only the back button held alone seeks backward.
		if ((ins.seekState & 0x7f) == 1)
			ins.controller.getPlayer().seekBackward(skipMs);
		else
			ins.controller.getPlayer().seekForward(skipMs);
	}
}
