package com.PrileNex.mosaicplayer.lyrics;

class FetchThread extends Thread {
	final AbstractLyricsFetcher owner;
	String artist;
	String title;
	LyricsResult result = new LyricsResult();
	public FetchThread(AbstractLyricsFetcher owner, long id, String artist, String title) {
		super();
		this.owner = owner;
		// trackId is set before fetching, so even an empty result names its track.
		result.trackId = id;
		this.artist = artist;
		this.title = title;
	}

	@Override
	public void run() {
		try {
			owner.fetchLyrics(result, artist, title);
		} catch (Exception err) {
			// On failure the result is delivered as far as it was filled in
		}
		
		// Posted even after a failure, so delivery always happens on the handler's thread.
		owner.handler.post(new FetchCompleteRunnable(this));
	}
}
