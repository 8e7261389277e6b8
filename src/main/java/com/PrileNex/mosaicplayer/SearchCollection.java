/*
 * Searches the library in memory: the constructor loads all artists, albums, genres and tracks
 * into separate lists, and listEntries filters them by a case-insensitive substring of the query.
 * Results come back as one list of four sections, each preceded by a kind-6 header entry whose
 * name shows that section's match count. resultCount tracks matches without headers and feeds
 * getLabel. The four lists are filled only at construction; listEntries never reloads them.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Locale;

class SearchCollection extends PathBrowserState {
    int resultCount;
    ArrayList genres;
    ArrayList songs;
    ArrayList artists;
    ArrayList albums;

    public SearchCollection(LibraryActivity activity, Bitmap icon, MediaLibraryLoader viewer, SharedPreferences prefs) {
        super(activity, icon, viewer, prefs);
        rootPath = "";
        this.currentPath = rootPath;
        // Each loader fills this.entries, so entries is replaced with a fresh list before each
        // call and the filled one is kept in its own field.
        this.entries = new ArrayList();
        this.dataSource.loadArtists(this.entries);
        this.artists = this.entries;
        this.entries = new ArrayList();
        this.dataSource.loadAlbumsOfArtist(-1, this.entries);
        this.albums = this.entries;
        this.entries = new ArrayList();
        this.dataSource.loadGroups(0, this.entries);
        this.genres = this.entries;
        this.entries = new ArrayList();
        this.dataSource.loadTracks(-1, -1, this.entries);
        this.songs = this.entries;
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
    public boolean isRootLevel() {
        return true;
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public String getPathAt(int index) {
        return "search";
    }

    @Override
    public String getNameAt(int index) {
        return "Search";
    }

    @Override
    public SongInfo getCurrentEntry() {
        return null;
    }

    @Override
    public String getLabel() {
        // Reports resultCount, which excludes section headers; before any search it is 0, giving
        // "0 results".
        int count = this.entries != null ? this.resultCount : 0;
        return count != 1 ? Integer.toString(count) + " results" : Integer.toString(count) + " result";
    }

    private String formatCount(int value) {
        // Supplies the closing parenthesis for a header name: "Artists (" plus "2 results)" reads
        // "Artists (2 results)".
        return value != 1 ? Integer.toString(value) + " results)" : Integer.toString(value) + " result)";
    }

    @Override
    public ArrayList listEntries(String path) {
        // A null path repeats the last query, which is stored lower-cased below.
        if (path != null) {
            this.currentPath = path;
        }
        this.resultCount = 0;
        this.entries = new ArrayList();
        // Lower-cased with the default locale, the same way each candidate string is, so matching
        // ignores case.
        this.currentPath = this.currentPath.toLowerCase(Locale.getDefault());
        // Queries under two characters return an empty list, which also covers the initial empty
        // rootPath.
        if (this.currentPath.length() < 2) {
            return this.entries;
        }
        int infoIndex = this.entries.size();
        int infoCount = this.artists.size();
        for (int i = 0; i < infoCount; i++) {
            SongInfo info = (SongInfo) this.artists.get(i);
            if (info.artist != null && info.artist.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(info);
            }
        }
        // each non-empty section gets a header entry (kind 6), not counted as a result
        if (infoIndex != this.entries.size()) {
            SongInfo header = new SongInfo();
            header.kind = 6;
            header.name = "Artists (" + formatCount(this.entries.size() - infoIndex);
            this.entries.add(infoIndex, header);
            // Each header lowers resultCount by one so that the final addition of entries.size()
            // counts only real matches.
            this.resultCount--;
        }
        infoIndex = this.entries.size();
        int albumCount = this.albums.size();
        for (int i = 0; i < albumCount; i++) {
            SongInfo album = (SongInfo) this.albums.get(i);
            // Albums match on album or artist; the else-if adds an album matching both only once.
            if (album.album != null && album.album.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(album);
            } else if (album.artist != null && album.artist.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(album);
            }
        }
        if (infoIndex != this.entries.size()) {
            SongInfo header = new SongInfo();
            header.kind = 6;
            header.name = "Albums (" + formatCount(this.entries.size() - infoIndex);
            this.entries.add(infoIndex, header);
            this.resultCount--;
        }
        infoIndex = this.entries.size();
        int genreCount = this.genres.size();
        for (int i = 0; i < genreCount; i++) {
            SongInfo genre = (SongInfo) this.genres.get(i);
            if (genre.name != null && genre.name.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(genre);
            }
        }
        if (infoIndex != this.entries.size()) {
            SongInfo header = new SongInfo();
            header.kind = 6;
            header.name = "Genres (" + formatCount(this.entries.size() - infoIndex);
            this.entries.add(infoIndex, header);
            this.resultCount--;
        }
        infoIndex = this.entries.size();
        int songCount = this.songs.size();
        for (int i = 0; i < songCount; i++) {
            SongInfo song = (SongInfo) this.songs.get(i);
            // Songs are matched on genre, album or artist only; the else-if chain adds each song
            // at most once.
            if (song.genre != null && song.genre.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(song);
            } else if (song.album != null && song.album.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(song);
            } else if (song.artist != null && song.artist.toLowerCase(Locale.getDefault()).contains(this.currentPath)) {
                this.entries.add(song);
            }
        }
        if (infoIndex != this.entries.size()) {
            SongInfo header = new SongInfo();
            header.kind = 6;
            header.name = "Songs (" + formatCount(this.entries.size() - infoIndex);
            this.entries.add(infoIndex, header);
            this.resultCount--;
        }
        // Example: 2 artist and 3 song matches give 7 entries with two headers, so resultCount is
        // -2 + 7 = 5.
        this.resultCount += this.entries.size();
        return this.entries;
    }
}
