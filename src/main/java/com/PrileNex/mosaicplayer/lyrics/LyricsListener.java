/*
 * Receives a finished lyrics result, whose lyrics field is null when none were found.
 */
package com.PrileNex.mosaicplayer.lyrics;

public interface LyricsListener {
	public void onLyricsReady(LyricsResult result);
}
