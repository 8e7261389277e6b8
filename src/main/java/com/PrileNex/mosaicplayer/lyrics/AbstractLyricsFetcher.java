/*
 * Runs each lyrics request on its own FetchThread and interrupts any earlier thread. The
 * subclass's fetchLyrics fills a LyricsResult, which is posted through the handler to the
 * listener.
 */
package com.PrileNex.mosaicplayer.lyrics;

import android.os.Handler;

import com.PrileNex.artworkprovider.HttpFetcher;

public abstract class AbstractLyricsFetcher extends HttpFetcher {
	/** Use this handler to deliver the response */
	protected Handler handler = null;
	private FetchThread thread;
	private int lastId = -1;
	LyricsListener listener;

	public AbstractLyricsFetcher(Handler handler, LyricsListener listener) {
		assert listener != null;
		assert handler != null;
		this.handler = handler;
		this.listener = listener;
	}

	public void cancel() {
		// Clearing the listener first makes FetchCompleteRunnable drop any result that an
		// interrupted thread still posts.
		listener = null;
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	public void requestLyrics(long trackId, String artist, String title) {
		if (lastId == trackId) {
			return;
		}
		lastId = (int) trackId;

		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		
		thread = new FetchThread(this, trackId, artist, title);
		thread.start();
	}

	protected abstract void fetchLyrics(LyricsResult result, String artist, String title);
}
