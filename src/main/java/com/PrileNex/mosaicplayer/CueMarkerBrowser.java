/*
 * Lists the songs that have at least one cue point, keeping the library's track order. listEntries
 * loads every track and every cue point, keys the cue points by song id and keeps the tracks whose
 * id is present, storing the result in entries for getLabel.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import android.util.LongSparseArray;

import java.util.ArrayList;

class CueMarkerBrowser extends PathBrowserState {

	public CueMarkerBrowser(LibraryActivity activity, Bitmap blurOverlay, MediaLibraryLoader loader, SharedPreferences prefs) {
		super(activity, blurOverlay, loader, prefs);
		rootPath = "/";
		currentPath = rootPath;
	}

	@Override public boolean isLoaded() {
		return true;
	}

	@Override public boolean isRefreshing() {
		return true;
	}

	@Override public int getCount() {
		return 3;
	}

	@Override public boolean isRootLevel() {
		return true;
	}

	@Override public String getPathAt(int pos) {
		 return "cue";
	}

	@Override public String getNameAt(int pos) {
		return "Songs with markers";
	}

	@Override public SongInfo getCurrentEntry() {
		return null;
	}

	/**
	 * Counts the list built by listEntries; before any listing entries may be null and the label
	 * reads 0 songs.
	 */
	@Override public String getLabel() {
		int n = entries != null ? entries.size() : 0;
		String result = n != 1 ? Integer.toString(n) + " songs" : Integer.toString(n) + " song";
		return result;
	}
	
	@Override public ArrayList listEntries(String path) {
		ArrayList entries = new ArrayList();
		dataSource.loadTracks(-1, -1, entries);
		ArrayList cuePoints = new ArrayList();
		tagDb.getAllCuePoints(cuePoints);
		
		this.entries = new ArrayList();
		if (cuePoints.size() == 0)
			return this.entries;
		// The song ids of the markers are matched against the songs. The map serves only as a key set, so its
		// values are null.
		LongSparseArray map = new LongSparseArray();
		for (int i = 0, n = cuePoints.size(); i < n; i++) 
			map.put(((CuePoint)cuePoints.get(i)).songId, null);
		for (int i = 0, n = entries.size(); i < n; i++) {
			SongInfo song = (SongInfo)entries.get(i);
			// indexOfKey is non-negative only for a present key; several markers on one song
			// collapse to one key, so each song appears once.
			int pos = map.indexOfKey(song.id); 
			if (pos >= 0)
				this.entries.add(song);
		}
		return this.entries;
	}
	
}
