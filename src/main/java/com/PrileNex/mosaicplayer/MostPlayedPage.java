/*
 * Builds a ranked list of the most played library songs for a page with one fixed path.
 * listEntries loads tracks from the data source into a map keyed by song id and sorts tagDb's play
 * statistics with MostPlayedComparator. It then keeps the matching library songs in that order and
 * stamps each with a descending rank in flags. getLabel counts whatever the last listing produced.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import android.util.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists up to 50 songs by play time, best first.
 */
class MostPlayedPage extends PathBrowserState {
	static final boolean DEBUG = false;

	public MostPlayedPage(LibraryActivity activity, Bitmap artwork,
			MediaLibraryLoader dataSource, SharedPreferences prefs) {
		super(activity, artwork, dataSource, prefs);
		rootPath = "/";
		currentPath = rootPath;
		}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean isRefreshing() {
		return true;
	}

	@Override
	public SongInfo getCurrentEntry() {
		return null;
	}

	@Override
	public boolean isRootLevel() {
		return false;
	}
	
	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public String getPathAt(int level) {
		return "mostplayed";
	}

	@Override
	public String getNameAt(int level) {
		return "Most played";
	}

	
	@Override
	public String getLabel() {
		// A null entries list counts as 0 and gives "0 songs"; a count of one gives "1 song".
		int cnt = 0;
		if (entries != null) cnt = entries.size();
		if (cnt == 1)
			return Integer.toString(cnt) + " song";
			
		return Integer.toString(cnt) + " songs";
	}
	
	@Override
	public ArrayList listEntries(String path) {
		// The path argument is not read. This first list only feeds cachedSongs so that each stats
		// row can find its song by id; a repeated id keeps the last one put.
		entries = new ArrayList();
		LongSparseArray cachedSongs = new LongSparseArray();
		dataSource.loadTracks(-1, -1, entries);

		for (SongInfo mri : (List<SongInfo>)entries)
			cachedSongs.put(mri.id, mri);

		entries = new ArrayList();
		ArrayList rawEntries = new ArrayList();
		tagDb.getAllSongStats(rawEntries);
		Collections.sort(rawEntries, new MostPlayedComparator(this));

		int ix = 0;
		int added = 0;
		int len = rawEntries.size();
		while (ix < len) {
			MediaRow row = (MediaRow)rawEntries.get(ix);
			// Rows are sorted by play time, largest first, so the first row under 5000 ms ends the scan.
			if (row.playTime < 5000)
				break;
			// A stats row whose song is not in the map is skipped and does not count toward the
			// 50-song limit.
			SongInfo song = (SongInfo) cachedSongs.get(row.songId);
			if (song == null) {
				if (DEBUG)
					Log.d("ERROR", "Song not found" + row.songId);
				++ix;
				continue;
			}
			entries.add(song);
			++added;
			if (added >= 50)
				break;
			++ix;
		}

		len = entries.size();
		// Ranks count down from the list size: three entries get 3, 2 and 1, so the first has the
		// largest value.
		for (ix = 0; ix < len; ++ix) {
			SongInfo songInfo = (SongInfo)entries.get(ix);
			songInfo.flags = len - ix;
		}
		return entries;
	}

}
