/*
 * Presents a flat list of the library's tracks that have a sizeKb of at least 1, ordered by
 * ascending sizeKb through RatingComparator. listEntries ignores its path, reloads all tracks with
 * loadTracks(-1, -1), filters and sorts them, then numbers each kept song's flags with its
 * position.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

class RatingCollection extends PathBrowserState {
    public RatingCollection(LibraryActivity activity, Bitmap icon, MediaLibraryLoader viewer, SharedPreferences prefs) {
        super(activity, icon, viewer, prefs);
        rootPath = "/";
        this.currentPath = rootPath;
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
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isRootLevel() {
        return false;
    }

    @Override
    public String getPathAt(int index) {
        return "rating";
    }

    @Override
    public String getNameAt(int index) {
        return "Rating";
    }

    @Override
    public SongInfo getCurrentEntry() {
        return null;
    }

    @Override
    public String getLabel() {
        // Counts the last listEntries result; before the first call entries is null, giving "0
        // songs", and exactly 1 gives the singular "1 song".
        int count = this.entries != null ? this.entries.size() : 0;
        return count != 1 ? Integer.toString(count) + " songs" : Integer.toString(count) + " song";
    }

    @Override
    public ArrayList listEntries(String path) {
        this.entries = new ArrayList();
        this.dataSource.loadTracks(-1, -1, this.entries);
        // loadTracks fills this.entries, so the full list is moved aside and entries is restarted
        // empty to receive only the kept songs.
        ArrayList<SongInfo> songs = this.entries;
        this.entries = new ArrayList();
        int size = songs.size();
        // only rated songs are listed
        for (int i = 0; i < size; i++) {
            SongInfo song = (SongInfo) songs.get(i);
            if (song.sizeKb >= 1) {
                this.entries.add(song);
            }
        }
        Collections.sort(this.entries, new RatingComparator(this));
        int ratedCount = this.entries.size();
        // flags becomes the sorted index: sizeKb values 4, 1, 3 sort to 1, 3, 4 and get flags 0,
        // 1, 2.
        for (int position = 0; position < ratedCount; position++) {
            SongInfo rated = (SongInfo) this.entries.get(position);
            rated.flags = position;
        }
        return this.entries;
    }
}
