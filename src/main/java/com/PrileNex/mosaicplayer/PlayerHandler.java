/*
 * Dispatches player-thread messages to AudioPlayer using its MSG_FADE and MSG_POSITION values,
 * which re-post themselves while fading or playing.
 */
package com.PrileNex.mosaicplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class PlayerHandler extends Handler {
	final AudioPlayer player;

	PlayerHandler(AudioPlayer player, Looper looper)
	{
		super(looper);
		this.player = player;
	}

	@Override
	public void handleMessage(Message msg) {
		// 1: fade step, 2: position update
		if (msg.what == 1)
			player.processPlayStep();
		if (msg.what == 2)
			player.updatePosition();
	}
};
