package com.PrileNex.mosaicplayer.lyrics;

/**
 * Composite result from asking a provider to fetch lyrics
 */
public class LyricsResult {
	/** Track the lyrics are for */
	public long trackId;
	
	/** Lyrics text; null if not found */
	public String lyrics;
	
	/** Lyrics page url */
	public String url;
}
