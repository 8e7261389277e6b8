/*
 * Presents every library track, newest modifiedTime first, as a single fixed list named "Recently
 * added". listEntries ignores its path, reloads all tracks with loadTracks(-1, -1), sorts them
 * with RecentComparator and writes a descending rank into each song's flags.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;

class RecentCollection extends PathBrowserState {
    public RecentCollection(LibraryActivity activity, Bitmap icon, MediaLibraryLoader viewer, SharedPreferences prefs) {
        super(activity, icon, viewer, prefs);
        rootPath = "/";
        this.currentPath = rootPath;
    }

    @Override
    public boolean isRootLevel() {
        return false;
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
    public String getPathAt(int index) {
        return "recent";
    }

    @Override
    public String getNameAt(int index) {
        return "Recently added";
    }

    @Override
    public SongInfo getCurrentEntry() {
        return null;
    }

    @Override
    public String getLabel() {
        // Counts the last listEntries result; a null entries before the first call reads as "0
        // songs".
        int count = this.entries != null ? this.entries.size() : 0;
        return count != 1 ? Integer.toString(count) + " songs" : Integer.toString(count) + " song";
    }

    @Override
    public ArrayList listEntries(String path) {
        this.entries = new ArrayList();
        this.dataSource.loadTracks(-1, -1, this.entries);
        Collections.sort(this.entries, new RecentComparator(this));
        // With three songs the newest gets flags 3, then 2, then 1 for the oldest; no song gets 0.
        int size = this.entries.size();
        // flags keeps this order through sort mode 0 (larger first): the newest song gets size.
        for (int i = 0; i < size; i++) {
            ((SongInfo) this.entries.get(i)).flags = size - i;
        }
        return this.entries;
    }
}
