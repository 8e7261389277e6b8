/*
 * Listener for play state, position, artwork and seek events; when one is set, seeks go here
 * instead of the service.
 */
package com.PrileNex.mosaicplayer.playback;

public interface PlaybackCallback {
	
	// Main playback state
	void onPlay();
	void onStop();
	void onPause();
	boolean isPlaying();
	
	// Playback changes
	void onPositionChanged();
	void onArtworkChanged();
	
	// Seeking
	void onSeekFraction(float fraction);
	void onSeekPosition(int time);
}
