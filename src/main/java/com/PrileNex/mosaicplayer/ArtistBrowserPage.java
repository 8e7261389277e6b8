/*
 * Browses artists, then an artist's albums, then tracks, keeping the choice in a path "/",
 * "/<artist>" or "/<artist>/<album>". listEntries parses that path, checks each id against the
 * data source, rewrites currentPath in canonical form and loads artists, albums or tracks, with
 * label and description for display. The ids it leaves in artistId and albumId drive
 * getCurrentEntry, getNameAt, getPathAt and isRefreshing, so those answer for the last listed
 * path.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

class ArtistBrowserPage extends PathBrowserState {
	/**
	 * Its saved value is the start path; when it is absent the page starts at the root.
	 */
	final private String pathPreferenceKey = "libartist_path";
	/**
	 * Set only by listEntries: artistId -1 means no artist chosen, and albumId -2 means no album
	 * chosen.
	 */
	private int artistId;
	private int albumId;

	public ArtistBrowserPage(LibraryActivity activity, Bitmap artwork,
			MediaLibraryLoader dataSource, SharedPreferences prefs) {

		super(activity, artwork, dataSource, prefs);
		rootPath = "/";
		currentPath = prefs.getString(pathPreferenceKey, null);
		if (currentPath == null) currentPath = rootPath;
	}

	@Override
	public boolean isLoaded() {
		return this.getDepth() == 2;
	}

	@Override
	public boolean isRefreshing() {
		return isLoaded() && albumId == -1;
	}

	@Override
	public boolean isRootLevel() {
		return true;
	}

	@Override
	public int getCount() {
		switch (this.getDepth()) {
		case 0:
			return 1;

		case 1:
			return 2;

		case 2:
			return 3;
		}
		return 3;
	}

	@Override
	public String getNameAt(int level) {
		if (level <= 0) return "Artist";

		if (level == 1) return "Artist album";

		if (albumId == -1 )return "Artist songs";

		return "Artist / album songs";
	}

	@Override
	public String getPathAt(int level) {
		if (level == 0) return "artist";

		if (level == 1) return "artistalbum";

		if (albumId == -1) return "artistsong";

		return "artistalbumsong";
	}

	/**
	 * Null at the artist list. Otherwise kind is 1 for an artist alone and 2 once albumId is
	 * anything but -2, and the album name is looked up only for ids 0 and up.
	 */
	@Override
	public SongInfo getCurrentEntry() {
		SongInfo currentSong;
		if (artistId == -1)
			currentSong = null;
		else {
			currentSong = new SongInfo();
			currentSong.kind = 1;
			if (albumId != -2)
				currentSong.kind = 2;

			currentSong.artistIndex = artistId;
			currentSong.artist = dataSource.getArtistName(artistId);
			currentSong.albumIndex = albumId;
			if (currentSong.albumIndex >= 0)
				currentSong.album = dataSource.getAlbumName(albumId);
		}
		return currentSong;
	}

	@Override
	public ArrayList listEntries(String path) {
		label = null;
		description = null;
		artistId = -1;
		albumId = -2;
		if (path == null) {
			path = currentPath;
		} else if (path.equals(".."))
			path = getParentPath();
		this.entries = new ArrayList();

		// "/12/5" gives artist 12 and album 5, and "/12" gives artist 12 only. "/12/x" keeps
		// artist 12 with albumId -2, and "/x/5" leaves the root.
		if (!path.equals("/")) {
			String p2 = path.substring(1);
			try {
				int slashpos = p2.indexOf('/');
				if (slashpos == -1) {
					artistId = Integer.parseInt(p2);
				} else {
					artistId = Integer.parseInt(p2.substring(0,slashpos));
					albumId = Integer.parseInt(p2.substring(slashpos+1));
				}
			} catch (NumberFormatException nfe) {};
		}

		if (artistId == -1) {
			albumId = -2;
		} else {
			// An artist the data source cannot name resets to the root list; an album it cannot
			// name drops back to that artist's albums.
			label = dataSource.getArtistName(artistId);
			if (label == null) {
				artistId = -1;
				albumId = -2;
			}
			if (albumId != -2) {
				description = dataSource.getAlbumName(albumId);
				if (description == null)
					albumId = -2;
			}
		}
		// Rebuilt from the checked ids, so "/99/3" with unknown artist 99 becomes "/".
		currentPath = "/";
		if (artistId != -1) currentPath += Integer.toString(artistId);
		if (albumId != -2) currentPath += "/" + Integer.toString(albumId); 

		if (artistId == -1) {
			dataSource.loadArtists(entries);
			int cnt = entries.size();
			label = Integer.toString(cnt) + " artist";
			if (cnt != 1) label += "s";				
		} else {
			if (albumId == -2)
				dataSource.loadAlbumsOfArtist(artistId, entries);
			else
				dataSource.loadTracks(artistId, albumId, entries);
		}
		return entries;
	}	
}
