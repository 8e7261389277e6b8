/*
 * A single-level browser over the album library, in which the path "/" lists every album and
 * "/<id>" lists the tracks of one album. listEntries parses the album id from the requested path,
 * resets label, description and entries, and fills entries from the data source. getCurrentEntry
 * then describes the album selected by that call. The starting path is read from preferences and
 * falls back to the root.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.SparseArray;

import java.util.ArrayList;

class AlbumsBrowser extends PathBrowserState {
	private final String libraryPathKey = "libalbums_path";

	/**
	 * Set only by listEntries; -1 means the full album list is showing.
	 */
	private int albumId = -1; // to know if we've specified an album

	public AlbumsBrowser(LibraryActivity host, Bitmap removeBitmap,MediaLibraryLoader dataSource, SharedPreferences prefs) {
		super(host, removeBitmap, dataSource, prefs);
		this.rootPath = "/";
		this.currentPath = prefs.getString(libraryPathKey, null);
		if (currentPath == null)
			currentPath = rootPath;
	}

	@Override
	public boolean isLoaded() {
		return this.getDepth() == 1;
	}

	@Override
	public boolean isRefreshing() {
		// True only on the all-albums list, not inside an album.
		return this.isLoaded() && this.albumId == -1;
	}

	@Override
	public int getCount() {
		return this.getDepth() == 0 ? 2 : 3;
	}

	@Override
	public boolean isRootLevel() {
		return true;
	}

	@Override
	public String getNameAt(int position) {
		// Position 0 and any negative position give "Albums"; every other position gives "Album
		// song".
		return position <= 0 ? "Albums" : "Album song";
	}

	@Override
	public String getPathAt(int position) {
		return position == 0 ? "album" : "albumsong";
	}

	@Override
	public SongInfo getCurrentEntry() {
		if (this.albumId < 0)
			return null;

		// Keys are artist indices for the album, so more than one key means several artists.
		SparseArray artists = (SparseArray) this.dataSource.albumArtists.get(this.albumId);
		if (artists == null || artists.size() == 0)
			return null;
		
		SongInfo info = new SongInfo();
		info.kind = 2;
		info.albumIndex = this.albumId;
		info.album = this.dataSource.getAlbumName(this.albumId);

		if (artists.size() > 1) {
			info.artist = "VA";
			info.artistIndex = -1;
		} else {
			info.artistIndex = artists.keyAt(0);
			info.artist = dataSource.getArtistName(info.artistIndex);
		}

		return info;
	}

	@Override
	public ArrayList listEntries(String refreshPath) {
		if (refreshPath == null)
			refreshPath = this.currentPath;
		else if (refreshPath.equals(".."))
			refreshPath = this.getParentPath();
		this.label = null;
		this.description = null;
		this.albumId = -1;
		this.entries = new ArrayList();

		// "/42" gives albumId 42; a non-numeric tail such as "/abc" fails to parse and leaves -1.
		if (refreshPath.equals("/") == false) {
			String idString = refreshPath.substring(1);
			try {
				this.albumId = Integer.parseInt(idString);
			} catch (NumberFormatException exc) {
			}
		}
		
		// The path is rebuilt from the root and gets the id appended only when the album exists,
		// so an unknown id falls back to "/".
		this.currentPath = "/";
		this.label =  this.dataSource.getAlbumName(this.albumId);
		// No name for the id means no such album, so the full list is shown instead.
		if (this.label == null)
			this.albumId = -1;

		if (this.albumId == -1) {
			this.dataSource.loadAlbumsOfArtist(-1, this.entries);
			int albumCount = this.entries.size();
			// 1 album gives "1 album"; 0 or 3 albums give "0 albums" or "3 albums".
			this.label = Integer.toString(albumCount) + " album";
			if (albumCount != 1)
				this.label += "s";
			return this.entries;
		} else {
			this.currentPath += Integer.toString(this.albumId);
			dataSource.loadTracks(-1, this.albumId, this.entries);
			return this.entries;
		}

	}

}
