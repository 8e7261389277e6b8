/*
 * Applies a seek on the player thread: a pending next track keeps the position, an unloaded
 * current track saves it for loadTrack, and a loaded one seeks at once.
 */
package com.PrileNex.mosaicplayer;

class SeekRunnable implements Runnable {
	final AudioPlayer player;
	final int position;

	SeekRunnable(AudioPlayer player, int position)
	{
		this.player = player;
		this.position = position;
	}

	@Override
	public void run() {
		if (player.nextTrack != null)
			player.nextTrack.position = position;
		else if (player.currentTrack != null) {
			// defer the seek until the track is loaded
			if (player.currentTrack.loadState != LoadState.LOADED)
				player.currentTrack.position = position;
			else
				player.mediaPlayer.seekTo(position);
		}
	}
}
