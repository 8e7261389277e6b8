/*
 * Background worker that drains DiskCache's pending list, always taking the newest request first.
 * It decodes each request, puts the bitmap in the memory cache unless skipStore is set, and
 * reports every outcome to the store. When the list is empty, it clears owner.loaderThread and
 * exits.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

class LoaderThread extends Thread {
	final DiskCache owner;

	LoaderThread(DiskCache owner) {
		this.owner = owner;
	}

	@Override
	public void run() {

		try {
			LoadRequest load = null;
			while (true) {
				if (load != null) {
					Bitmap bitmap = null;
					try {
						bitmap = owner.loadBitmap(load);
						// store in memory cache
						if (!load.skipStore){
							owner.store.getMemoryCache().put(load.artistId, load.albumId,
								load.size, bitmap);
							}
					} catch (Exception e) {
						// a failed load is still reported below with a null bitmap
					} finally {
						// Placed in finally so every request is reported, even when decoding
						// throws.
						owner.store.onLoadedFromCache(load.artistId,
								load.artist, load.albumId, load.album,
								load.size, bitmap);
					}
				}

				synchronized (owner.pending) {
					// A request stays in pending while it is decoded, so duplicates added
					// meanwhile merge into it; it is removed only after its result is reported.
					if (load != null)
						owner.pending.remove(load);
					if (owner.pending.size() > 0) {
						load = (LoadRequest) owner.pending
								.get(owner.pending.size() - 1);
					} else {
						load = null;
						// Cleared under the same lock that enqueue checks, so a request added
						// after this point starts a new thread.
						owner.loaderThread = null;
					}
				}
				if (load == null)
					break;
			}
		} catch (InterruptedException e) {
			// interrupted: stop loading
		}

	}
}
