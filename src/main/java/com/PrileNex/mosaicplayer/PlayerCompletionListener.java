/*
 * At track end, marks the current track for pausing, posts a completion report with the track id
 * to the main thread, then reports the elapsed play time.
 */
package com.PrileNex.mosaicplayer;

import android.media.MediaPlayer;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	final AudioPlayer player;

	PlayerCompletionListener(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (player.currentTrack != null)
			player.currentTrack.command = PlayCommand.PAUSE;
		player.mainHandler.post(new CompletionTask(player, player.currentTrackId));
		player.reportPosition();
	}
}
