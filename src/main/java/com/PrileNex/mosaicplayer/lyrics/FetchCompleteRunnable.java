/*
 * Runs on the handler's thread and delivers a finished fetch's result unless the fetcher was
 * cancelled.
 */
package com.PrileNex.mosaicplayer.lyrics;

class FetchCompleteRunnable implements Runnable {
	final FetchThread task;
	FetchCompleteRunnable(FetchThread task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (task.owner.listener != null) {
			task.owner.listener.onLyricsReady(task.result);
		}
	}
}
