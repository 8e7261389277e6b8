/*
 * Browses the playback queue's playlists on two levels: "/" lists every playlist whose id is not
 * -1, and "/<id>" lists that playlist's songs. listEntries parses the path and checks it against
 * getPlaylists. It then rebuilds currentPath canonically and fills entries with SongInfo rows,
 * kind 5 for playlists and kind 3 for songs. It also sets a label: the count at the root, or the
 * playlist's name.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;
import com.PrileNex.mosaicplayer.playback.Playlist;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.util.ArrayList;

class PlaylistBrowserPage extends PathBrowserState {
	/**
	 * Its saved value is the start path; when it is absent the page starts at the root.
	 */
	final private String pathPreferenceKey = "libpl_path";
	private PlaybackQueue playlists;
	private int playlistId;

	public PlaylistBrowserPage(LibraryActivity activity, PlaybackQueue queue, Bitmap bitmap, MediaLibraryLoader dataSource, SharedPreferences prefs) {
		super(activity, bitmap, dataSource, prefs);
		playlists = queue;
		rootPath = "/";
		currentPath = prefs.getString(pathPreferenceKey, null);
		if (currentPath == null) currentPath = rootPath;
	}

	@Override
	public boolean isLoaded() {
		return true;
	}

	@Override
	public boolean isRefreshing() {
		return getDepth() > 0;
	}

	@Override
	public boolean isRootLevel() {
		return false;
	}

	@Override
	public int getCount() {
		return getDepth() == 0 ? 4 : 3;
	}

	@Override
	public String getNameAt(int level) {
		return level <= 0 ? "PlayList" : "PlayList song";
	}

	@Override
	public String getPathAt(int level) {
		return level == 0 ? "playlist" :"playlistsong";
	}

	@Override
	public SongInfo getCurrentEntry() {
		return null;
	}

	@Override
	public ArrayList listEntries(String path) {
		// A null path relists currentPath, and ".." moves to getParentPath.
		if (path == null)
			path = currentPath;
		else
			if (path.equals("..")) path = getParentPath();
		label = null; description = null;
		playlistId = -1;
		this.entries = new ArrayList();
		// "/7" parses to 7, while "/abc" fails and keeps -1, which lists the root.
		if (!path.equals("/")) {
			String idText = path.substring(1);
			try {
				playlistId = Integer.parseInt(idText);
			} catch (NumberFormatException nfe) {};
		}
		currentPath = "/";
		ArrayList entryList = this.playlists.getPlaylists();
		// An id not found among getPlaylists also falls back to the root list.
		if (playlistId != -1) {
			boolean foundIt = false;
			for (int ix = 0; ix < entryList.size(); ++ix)
				if (((Playlist)entryList.get(ix)).id == playlistId) {
					foundIt = true;
					break;
				}
			if (!foundIt)
				playlistId = -1;
		}
		if (playlistId != -1) {
			currentPath += Integer.toString(playlistId);
			Playlist detailedPlaylist = null;
			// The search above confirmed a match, so detailedPlaylist is found again here.
			for (int ix=0; ix < entryList.size(); ++ix)
				if (((Playlist)entryList.get(ix)).id == playlistId) {
					detailedPlaylist =  (Playlist)entryList.get(ix);
					break;
				}
			int size = detailedPlaylist.songs.size();
			for (int ix2=0;ix2<size;ix2++) {
				PlaylistItemDao song_obj = (PlaylistItemDao)detailedPlaylist.songs.get(ix2);
				SongInfo song = new SongInfo();
				song.kind = 3;
				// Fields are filled as set here: genre holds the item title and playCount holds
				// its length.
				song.artistIndex = song_obj.artistId;
				song.artist = dataSource.getArtistName(song_obj.artistId);
				song.albumIndex = song_obj.albumId;
				song.album = dataSource.getAlbumName(song_obj.albumId);
				song.genre = song_obj.title;
				song.playCount = song_obj.length;
				song.id = (int)song_obj.songId;
				// Keeps the playlist's order through sort mode 0, which puts larger flags first.
				song.flags = size - ix2;
				entries.add(song);
			}		
			label = detailedPlaylist.getName();
		} else {
			for (int ix = 0; ix < entryList.size(); ++ix) {
				Playlist playlist = (Playlist)entryList.get(ix);
				// Playlists with id -1 are left out of the root list.
				if (playlist.id != -1) {
					SongInfo song = new SongInfo();
					song.kind = 5;
					song.id = (int)playlist.id;
					song.name = playlist.getName();
					// The "/<id>" path is the form listEntries parses back to open this playlist.
					// rank holds its song count from the queue.
					song.path = "/" + Integer.toString(song.id);
					song.rank = playlists.getPlaylistSize(song.id);
					entries.add(song);
				}
			}
			int cnt = entries.size();
			// One playlist gives "1 playlist"; zero or three give "0 playlists" or "3 playlists".
			label = Integer.toString(cnt) + " playlist";
			if (cnt != 1) label += "s";
		}
		return entries;
	}

}
