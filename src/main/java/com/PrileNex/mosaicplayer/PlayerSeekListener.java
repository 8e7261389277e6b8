/*
 * When a seek finishes, posts the new position and current track id to the main thread for a
 * checked progress update.
 */
package com.PrileNex.mosaicplayer;

import android.media.MediaPlayer;

class PlayerSeekListener implements MediaPlayer.OnSeekCompleteListener {
	final AudioPlayer player;

	PlayerSeekListener(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		player.mainHandler.post(new CheckedProgressTask(player, player.currentTrackId, player.mediaPlayer.getCurrentPosition()));
	}
}
