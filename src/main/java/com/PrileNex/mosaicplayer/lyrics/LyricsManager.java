package com.PrileNex.mosaicplayer.lyrics;

import android.os.Handler;

import android.util.LongSparseArray;

/**
 * Loads lyrics for a track, delivering a cached result first if there is one.
 * Use {@link #load} and {@link #cancel}
 */
public class LyricsManager {
	private LyricsWikiaFetcher fetcher;
	LyricsListener listener;
	LyricsListener forwardListener = new ListenerForwarder(this);
	private Handler handler;
	/**
	 * Keyed by track id and filled with every fetched result, including those with no lyrics.
	 */
	LongSparseArray cache = new LongSparseArray();

	public LyricsManager(Handler handler, LyricsListener listener) {
		this.listener = listener;
		this.handler = handler;
		fetcher = new LyricsWikiaFetcher(this.handler, forwardListener);
	}
	
	public void load(long trackId, String artist, String title) {
		// A cache hit is delivered at once, and a fetch still runs unless the fetcher was last
		// asked for this same track, so the listener can hear twice for one track.
		LyricsResult result = (LyricsResult) cache.get(trackId);
		if (result != null && listener != null) {
			// Cache hit; use cached result
			listener.onLyricsReady(result);
		}
		
		// Request the lyrics from the fetcher as well
		fetcher.requestLyrics(trackId, artist, title);
	}
	
	public void cancel() {
		listener = null;
		fetcher.cancel();
	}
}
