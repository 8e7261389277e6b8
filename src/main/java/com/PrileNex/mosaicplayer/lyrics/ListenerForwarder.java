/*
 * Caches each delivered result by track id, then passes it on to the manager's listener.
 */
package com.PrileNex.mosaicplayer.lyrics;

class ListenerForwarder implements LyricsListener {
	final LyricsManager owner;
	
	ListenerForwarder(LyricsManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onLyricsReady(LyricsResult result) {
		owner.cache.put(result.trackId, result);
		owner.listener.onLyricsReady(result);
	}
}
