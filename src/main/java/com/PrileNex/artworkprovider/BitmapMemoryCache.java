/*
 * Keeps decoded bitmaps in memory, keyed by artist id, album id and requested size, within a byte
 * budget of one eighth of the VM's maximum heap. Every put and every cache hit ages all entries by
 * one and resets the touched entry to zero, so age counts operations since last use. When the byte
 * total exceeds the budget, the entry with the highest age is evicted first. Every access to the
 * list locks on the list itself.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

import java.util.ArrayList;

class BitmapMemoryCache {
	private final String TAG = BitmapMemoryCache.class.getSimpleName();

	private final boolean recycleBitmaps = false;
	private ArrayList entries;
	private long maxSize;
	private long currentSize;

	public BitmapMemoryCache() {
		currentSize = 0;
		maxSize = 1000000;
		entries = new ArrayList();
		// Replaces the earlier default: a 256 MB maximum heap gives a 32 MB budget.
		maxSize = Runtime.getRuntime().maxMemory()/8 ;
	}

	public void removeEntries(int artistId, int albumId) {
		synchronized (entries) {
			// Runs backwards so that removing an index does not skip the following entry; albumId
			// -1 selects artist images.
			for (int i = entries.size() - 1; i >= 0; i--) {
				CacheEntry entry = (CacheEntry) entries.get(i);
				if (entry.artistId == artistId && entry.albumId == albumId) {
					currentSize -= sizeOf(entry.bitmap);
					entries.remove(i);
				}
			}
		}
	}

	/**
	 * Takes no lock of its own; it is only called from blocks already holding the entries lock.
	 */
	private void ageEntries() {
		int size = entries.size();
		for (int i = 0; i < size; i++) {
			CacheEntry entry = (CacheEntry) entries.get(i);
			entry.age += 1;
		}

	}

	private void evictOldest() {

		synchronized (entries) {
			int eldest = -1;
			int oldAge = -1;
			int size = entries.size();
			// Resetting the size on an empty list ends trimToSize's loop even if the byte count
			// has drifted.
			if (size == 0) {
				currentSize = 0;
				return;
			}
			for (int i = 0; i < size; i++) {
				CacheEntry entry = (CacheEntry) entries.get(i);
				// The strict comparison means that, among equal ages, the entry earliest in the
				// list is evicted.
				if (entry.age > oldAge) {
					oldAge = entry.age;
					eldest = i;
				}
			}
			CacheEntry entry = (CacheEntry) entries.get(eldest);
			entries.remove(eldest);
			currentSize -= sizeOf(entry.bitmap);
			entry.bitmap = null;
		}
	}

	private void trimToSize() {
		if (currentSize < maxSize)
			return;
		while (currentSize > maxSize) {
			evictOldest();
			// A garbage collection is requested after each eviction.
			System.gc();
		}
	}

	public void put(int artistId, int albumId, ImageSize size, Bitmap bitmap) {
		if (bitmap == null)
			return;
		synchronized (entries) {
			// Runs before the duplicate check, so even a put that stores nothing ages every entry.
			ageEntries();

			int sz = entries.size();
			for (int i = 0; i < sz; i++) {
				CacheEntry entry = (CacheEntry) entries.get(i);
				if (entry.sizeSpec.width == size.width && entry.sizeSpec.height == size.height
						&& entry.sizeSpec.crop == size.crop
						&& entry.albumId == albumId
						&& entry.artistId == artistId) {
					// An entry with the same ids and size spec keeps its old bitmap, and the new
					// one is not stored.
					return;
				}
			}

			CacheEntry entry = new CacheEntry();

			entry.albumId = albumId;
			entry.artistId = artistId;
			entries.add(entry);
			entry.sizeSpec = size;
			entry.bitmap = bitmap;
			entry.age = 0;
			currentSize += sizeOf(bitmap);
			trimToSize();

		}
	}

	protected Bitmap getAlbumBitmap(int albumId, ImageSize size) {
		if (albumId < 0)
			return null;
		synchronized (entries) {
			int sz = entries.size();
			for (int i = 0; i < sz; i++) {
				CacheEntry entry = (CacheEntry) entries.get(i);
				if (entry.albumId == albumId) {
					// A zero width or height matches any cached size for the album, and the first
					// match in list order wins.
					if (size.width == 0 || size.height == 0
							|| (entry.sizeSpec.width == size.width
									&& entry.sizeSpec.height == size.height && entry.sizeSpec.crop == size.crop)) {

						ageEntries();
						entry.age = 0;
						return entry.bitmap;
					}
				}

			}
			return null;
		}
	}

	protected Bitmap getArtistBitmap(int artistId, ImageSize size) {

		if (artistId < 0)
			return null;
		synchronized (entries) {

			int sz = entries.size();
			for (int i = 0; i < sz; i++) {
				CacheEntry entry = (CacheEntry) entries.get(i);
				// Artist images are the entries stored with albumId -1.
				if (entry.artistId == artistId && entry.albumId == -1) {
					if (size.width == 0 || size.height == 0
							|| (entry.sizeSpec.width == size.width
									&& entry.sizeSpec.height == size.height && entry.sizeSpec.crop == size.crop)) {
						ageEntries();
						entry.age = 0;

						return entry.bitmap;

					}
				}
			}
			return null;

		}
	}

	public void clear() {
		synchronized (entries) {
			try {
				currentSize = 0;
				int sz = entries.size();
				for (int i = 0; i < sz; i++) {
					CacheEntry entry = (CacheEntry) entries.get(i);
					// Bitmap references are dropped before the list is cleared, ahead of the
					// collection requested below.
					entry.bitmap = null;
				}
				entries.clear();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

		}
		System.gc();
	}

	private long sizeOf(Bitmap bitmap) {
		// Row bytes times height; a 300x300 RGB_565 bitmap typically takes 600 x 300 = 180000
		// bytes.
		return bitmap == null ? 0 : bitmap.getRowBytes() * bitmap.getHeight();
	}

}
