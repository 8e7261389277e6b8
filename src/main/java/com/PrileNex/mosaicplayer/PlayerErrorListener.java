/*
 * On a media player error, stops playback and marks the current track failed with no pending
 * command, so processPlayStep returns early on it.
 */
package com.PrileNex.mosaicplayer;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	final AudioPlayer player;

	PlayerErrorListener(AudioPlayer player)
	{
		this.player = player;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		// Stop all attempts to play and give up.
		player.mediaPlayer.stop();
		if (player.currentTrack != null) {
			player.currentTrack.loadState = LoadState.ERROR;
			player.currentTrack.command = PlayCommand.NONE;
		}

		player.mainHandler.post(new ErrorTask(player, player.currentTrackId));
		// Returning false makes MediaPlayer also call its completion listener.
		return false;
	}
}
