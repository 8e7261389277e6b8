/*
 * Keeps one playlist in memory and mirrors it into the SQLite playlist table, with its songs as
 * PlaylistItemDao rows. loadPlaylists builds every playlist from the database, links items to
 * their owners and assigns shuffled positions; save, rename, deleteRecord and the check-box
 * methods write changes back. Songs come from MediaStore queries by artist, album or folder, or
 * from the library's selection, each import run in one transaction under the shared songLimit
 * counter and an optional duplicate set. Navigation follows list order or each item's shuffled
 * position, and every change of active song goes through setActiveSong.
 */
package com.PrileNex.mosaicplayer.playback;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.PrileNex.artworkprovider.ImageUtils;
import com.PrileNex.mosaicplayer.EqualizerSettings;
import com.PrileNex.mosaicplayer.PlayerMessage;
import com.PrileNex.mosaicplayer.PlayerSettings;
import com.PrileNex.mosaicplayer.R;
import com.PrileNex.mosaicplayer.SongInfo;
import com.PrileNex.mosaicplayer.AppController;

import java.util.ArrayList;
import java.util.Random;

public class Playlist {

	/**
	 * Maximum number of songs to be allowed in a playlist. 0 means no limit. 1 means don't import any songs.
	 * If this value is greater than 1, it is used as a counter and it is decremented every time a song is imported.
	 */
	public static int songLimit = 0;

	private AppController host;
	private final int reservedCodeA = 51;
	private final int reservedCodeB = 3;
	
	/**
	 * A negative id marks a playlist with no database row yet; save(false) then does nothing,
	 * while save(true) and the import methods insert it. The constructor leaves it at 0, so a new
	 * unsaved playlist must be given -1 by the caller for that insert to happen.
	 */
	public long id;
	protected String name;
	private PlaylistItemDao activeSong;
	
	/**
	 * Only read while loading, to pick which linked item becomes activeSong; save writes
	 * activeSong's id instead, or -1 when there is none.
	 */
	private long activeSongId;
	private EqualizerSettings effects;

	protected int repeatMode;
	/**
	 * Stored in the shuffle column; loading copies it into shuffleSeed as well, and isShuffled
	 * treats any value above zero as shuffle on unless preferences control shuffling.
	 */
	protected long shuffle;
	public int multiSelect;
	/**
	 * Playback offset within the active song, in the same units as the item's length, since
	 * getProgress divides one by the other; setActiveSong resets it to 0.
	 */
	public int playPosition;
	private int displayPanel;
	
	protected int timeDisplay;
	/**
	 * Seed for reshuffle; while it stays the same, the same song count yields the same shuffled
	 * positions. Zero makes reshuffle pick a new time-based seed.
	 */
	protected long shuffleSeed;
	/**
	 * Holds PlaylistItemDao objects in insertion order; each item's position field holds its slot
	 * in the shuffled order, kept as a permutation of 0 to size-1 by reshuffle.
	 */
	public ArrayList songs = new ArrayList();
	
	/**
	 * Effects start as a fresh EqualizerSettings; loadPlaylists overwrites its fields from the
	 * database row.
	 */
	public Playlist(AppController host) {
		this.host = host;
		effects = new EqualizerSettings();
	}
	
	/**
	 * Global audio effects, when enabled, take priority over the settings stored with this
	 * playlist.
	 */
	public EqualizerSettings getEffects() {
		// return effects settings for the current song widget
		return host.getAudioEffects().isEnabled() ? 
				host.getAudioEffects().getSettings() : effects;
	}


	public PlaylistItemDao getActiveSong() {
		return activeSong;
	}

	
	/**
	 * Gives the index in list order, not the shuffled position; -1 means no active song.
	 */
	public int getActiveIndex() {
		return (activeSong == null) ? -1 : songs.indexOf(activeSong);
	}


	public String getName() {
		return name;
	}

	
	/**
	 * Replaces the contents of playlists with every stored playlist, ordered by id, each holding
	 * its items and an active song. If the query yields no cursor the list is left empty and no
	 * items are linked.
	 */
	public static void loadPlaylists(AppController mp, ArrayList playlists) {
		
		// Load the songs of all playlists
		ArrayList items = new ArrayList();
		// All playlist items are loaded in one pass and distributed below, instead of querying
		// once per playlist.
		PlaylistItemDao.loadAll(mp.getDatabase(), items);

		// Load playlists from DB
		playlists.clear();
		SQLiteDatabase db = mp.getDatabase().getDatabase();
		String sql = "SELECT * FROM playlist ORDER BY id";
		Cursor cur = db.rawQuery(sql, null);
		
		if (cur != null) {
			if (cur.moveToFirst()) {
				// Column indexes are looked up once and reused for every row.
				int iID = cur.getColumnIndex("id");
				int iMultiselect = cur.getColumnIndex("multiselect");
				int iActivesongid = cur.getColumnIndex("activesongid");
				int iPlayposition = cur.getColumnIndex("playposition");
				int iTitle = cur.getColumnIndex("title");
				int iDisplaypanel = cur.getColumnIndex("displaypanel");
				int iRepeatmode = cur.getColumnIndex("repeatmode");
				int iTimedisplay = cur.getColumnIndex("timedisplay");
				int iShuffle = cur.getColumnIndex("shuffle");
				int iEqEnabled = cur.getColumnIndex("eqenabled");
				int iEqPreset = cur.getColumnIndex("eqpreset");
				int iReverbPreset = cur.getColumnIndex("reverbpreset");
				int iVirtualizer = cur.getColumnIndex("virtualizer");
				int iBassBoost = cur.getColumnIndex("bassboost");
	
				do {
					Playlist p = new Playlist(mp);
					p.id = cur.getLong(iID);
					p.multiSelect = cur.getInt(iMultiselect);
					p.activeSongId = cur.getLong(iActivesongid);
					p.playPosition = cur.getInt(iPlayposition);
					p.name = cur.getString(iTitle);
					
					// A null or empty title is replaced by a name built from the id, e.g. id 7
					// becomes "Playlist 7".
					if ((p.name == null) || (p.name.length() == 0)) {
						p.generateDefaultName();
					}
					
					p.displayPanel = cur.getInt(iDisplaypanel);
					p.repeatMode = cur.getInt(iRepeatmode);
					p.timeDisplay = cur.getInt(iTimedisplay);
					p.shuffle = cur.getInt(iShuffle);
					// The stored shuffle value doubles as the seed, so a nonzero value reproduces
					// the same shuffled order on each load.
					p.shuffleSeed = p.shuffle;
					p.effects.enabled = (cur.getInt(iEqEnabled) > 0);
					p.effects.presetName = cur.getString(iEqPreset);
					
					// An empty preset name is normalised to null so both mean no preset.
					if ((p.effects.presetName != null) && (p.effects.presetName.length() == 0)) {
						p.effects.presetName = null;
					}
					
					p.effects.reverbPreset = cur.getInt(iReverbPreset);
					p.effects.virtualizerStrength = cur.getInt(iVirtualizer);
					p.effects.bassBoostStrength = cur.getInt(iBassBoost);
	
					playlists.add(p);
				}
				while (cur.moveToNext());
			}
		
			cur.close();
		
			// Each song has a playlist ID foreign key
			// So link the playlists and songs together based on matching ids
			Playlist p = null;
			// p caches the playlist of the previous item, so a run of items with the same
			// playlistId needs only one search of playlists. Items whose playlistId matches no
			// playlist are dropped.
			for (int i = 0; i < items.size(); i++) {
				PlaylistItemDao d = (PlaylistItemDao) items.get(i);
				
				if ((p == null) || (p.id != d.playlistId)) {
					p = null;
		
					for (int j = 0; j < playlists.size(); j++) {
						if (((Playlist) playlists.get(j)).id == d.playlistId) {
							p = (Playlist) playlists.get(j);
							break;
						}
					}
					
					// The first item linked after a switch of playlist becomes a default active
					// song, so a playlist whose saved activesongid matches none of its items still
					// gets one.
					if (p != null) { 
						p.activeSong = d;
					}
				}
	
				if (p != null) {
					p.songs.add(d);
					
					// The item whose id equals the saved activesongid replaces that default.
					if (d.id == p.activeSongId) {
						p.activeSong = d;
					}
				}
			}

			// Assign shuffled positions to the songs of each playlist
			for (int i = 0; i < playlists.size(); i++) {
				((Playlist) playlists.get(i)).reshuffle(false);
			}
		}
	}


	/**
	 * IF NOT EXISTS makes repeated calls on an existing database do nothing. The column names must
	 * match those read in loadPlaylists and written in save and rename.
	 */
	public static void createTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS playlist(" + 
				   "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + 
				   "title TEXT," + 
				   "displaypanel INTEGER," + 
				   "multiselect INTEGER," + 
				   "activesongid INTEGER," + 
				   "repeatmode INTEGER," + 
				   "shuffle INTEGER," + 
				   "timedisplay INTEGER," + 
				   "playposition INTEGER," + 
				   "eqenabled INTEGER," + 
				   "reverbpreset INTEGER," + 
				   "virtualizer INTEGER," + 
				   "bassboost INTEGER," + 
				   "eqpreset TEXT);");
	}


	private void generateDefaultName() {
		name = "Playlist " + Long.toString(id);
	}

	
	/**
	 * Writes the current state to the playlist row, inserting it when id is negative and insert is
	 * true, updating it otherwise.
	 */
	public void save(boolean insert) {
		
		if ((id < 0) && (insert == false)) {
			// Don't insert a new playlist yet. Just quit.
			return;
		}
	
		// Create a recordset containing the current values in the object
		ContentValues cv = new ContentValues();
		
		// Reloading compares this value with item ids to choose the active song.
		cv.put("activesongid", Long.valueOf((activeSong != null) ? activeSong.id : -1));
		cv.put("playposition", playPosition);
		cv.put("displaypanel", displayPanel);
		cv.put("repeatmode", repeatMode);
		cv.put("shuffle", shuffle);
		cv.put("timedisplay", timeDisplay);
		cv.put("multiselect", multiSelect);
		cv.put("reverbpreset", effects.reverbPreset);
		cv.put("virtualizer", effects.virtualizerStrength);
		cv.put("bassboost", effects.bassBoostStrength);
		cv.put("eqenabled", (effects.enabled ? 1 : 0));
		cv.put("eqpreset", effects.presetName);

		if (id < 0) {
			
			if (insert == true) {
				
				// Insert the record
				id = host.getDatabase().getDatabase().insertOrThrow("playlist", null, cv);
				playPosition = 0;
				// cv carries no title, so the new row's title stays empty and loadPlaylists
				// derives the same default name from the id on reload.
				generateDefaultName();
				
				// The library is told of the new playlist before saveLastPlaylist records it as
				// the last one used.
				host.getMosaicLibrary().onPlaylistCreated();
				saveLastPlaylist();
			}
		}
		else {
			
			int rowsAffected = host.getDatabase().getDatabase().update("playlist", cv, "id=" + id, null);
			
			if (rowsAffected == 0) {
				throw new RuntimeException("playlist not found id=" + id);
			}
		}
	}

	
	/**
	 * Records this playlist's id in the settings, then reloads audio effects and refreshes the
	 * library view so both follow this playlist.
	 */
	protected void saveLastPlaylist() {
		PlayerSettings.setPlaylistId(host.getContext(), id);
		host.getAudioEffects().reloadSettings();
		host.getMosaicLibrary().refreshCurrent();
	}

	
	/**
	 * Imports every MediaStore music track of one artist, in _ID order, into this playlist and its
	 * database rows. The same limit, duplicate and insert steps appear in addSongsByAlbum,
	 * addSongsByFolder and both addQueuedSongs methods, so a change to one usually needs the
	 * others.
	 */
	private void addSongsByArtist(int artistId, SparseArray skipSongIds, ImportStats stats) {

		// IS_MUSIC != 0 keeps only rows MediaStore flags as music; the int artist id is
		// concatenated directly.
		String filterSql = MediaStore.Audio.Media.IS_MUSIC + " != 0 "
				+ "AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + Integer.toString(artistId);
		String[] columns = new String[] {MediaStore.Audio.Media._ID
				, MediaStore.Audio.AudioColumns.ALBUM_ID
				, MediaStore.Audio.AudioColumns.TITLE
				, MediaStore.Audio.AudioColumns.DURATION
				, MediaStore.Audio.AudioColumns.YEAR};

		// Run the query
        ContentResolver cr = host.getContext().getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns
        		, filterSql, null, MediaStore.Audio.Media._ID);
        
    	// Populate the columns based on the query
    	if (cur != null) {
    		int iID = cur.getColumnIndex(MediaStore.Audio.Media._ID);
    		int iAlbumID = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
    		int iTitle = cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
    		int iLength = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
    		int iYear = cur.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);
    		
    		try {
    			if (cur.moveToFirst()) {
					do {
						int songId = cur.getInt(iID);
						int albumId = cur.getInt(iAlbumID);
						String title = cur.getString(iTitle);
						int year = cur.getInt(iYear);
						int duration = cur.getInt(iLength);
						
						// songLimit 1 means the limit is used up, so each remaining row only
						// counts as skipped; 0 never reaches this branch.
						if (songLimit == 1) {
							// Do nothing. We're over our limit.
							stats.skipped++;
						}
						else {
							boolean rc = true;
							
							// skipSongIds works as a set of song ids with null values; a new id is
							// added right away, so a song met twice in one import is imported only
							// once.
							if (skipSongIds != null) {
								if (skipSongIds.indexOfKey(songId) >= 0) {
									// Skip importing this song if it's already in the playlist.
									stats.skipped++;
									rc = false;
								}
								else {
									skipSongIds.put(songId, null);
								}
							}
							
							if (rc) {
								// Import the song
				        		PlaylistItemDao item = PlaylistItemDao.insert(host.getDatabase(), id, songId
				        				, artistId, albumId, duration, year, title);
				        		
				        		// A null item from insert counts as an error and is not added to
				        		// songs; the limit counter drops only on success.
				        		if (item != null) {
				        			
				        			// Values above 1 count down; 0 means unlimited and is left
				        			// alone.
				        			if (songLimit > 1) {
				        				songLimit--;
				        			}
				        			
				        			// New items go to the end of songs; their position fields are
				        			// set only when the caller runs reshuffle.
				        			songs.add(item);
				        			stats.added++;
				        		}
				        		else {
				        			stats.errors++;
				        		}
							}
						}
					}
					while (cur.moveToNext());
				}
    		}
    		finally {
    			// Close the DB
    			cur.close();
    		}
    	}
	}

	
	/**
	 * Same import flow as addSongsByArtist for one album; an artistId of -1 drops the artist
	 * filter so every artist's tracks on that album are included, and -1 is then also stored as
	 * each item's artist id.
	 */
	public void addSongsByAlbum(int artistId, int albumId, SparseArray skipSongIds, ImportStats stats) {

		// Example: artistId 5 and albumId 9 give "is_music != 0 AND artist_id=5 AND album_id=9";
		// artistId -1 gives "is_music != 0 AND album_id=9".
		String filterSql = (artistId != -1 ? 
				MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.AudioColumns.ARTIST_ID + "=" 
				+ Integer.toString(artistId) : MediaStore.Audio.Media.IS_MUSIC + " != 0")
		+ " AND " + MediaStore.Audio.AudioColumns.ALBUM_ID + "=" + Integer.toString(albumId);
		String[] columns = new String[] {MediaStore.Audio.Media._ID
				, MediaStore.Audio.AudioColumns.TITLE
				, MediaStore.Audio.AudioColumns.DURATION
				, MediaStore.Audio.AudioColumns.YEAR };

		// Run the query
        ContentResolver cr = host.getContext().getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns
        		, filterSql, null, MediaStore.Audio.Media._ID);
        
    	// Populate the columns based on the query
    	if (cur != null) {
    		int iID = cur.getColumnIndex(MediaStore.Audio.Media._ID);
    		int iTitle = cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
    		int iLength = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
    		int iYear = cur.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);
    		
    		try {
    			if (cur.moveToFirst()) {
					do {
						int songId = cur.getInt(iID);
						String title = cur.getString(iTitle);
						int year = cur.getInt(iYear);
						int duration = cur.getInt(iLength);
						
						if (songLimit == 1) {
							// Do nothing. We're over our limit.
							stats.skipped++;
						}
						else {
							boolean rc = true;

							if (skipSongIds != null) {
								if (skipSongIds.indexOfKey(songId) >= 0) {
									// Skip importing this song if it's already in the playlist.
									stats.skipped++;
									rc = false;
								}
								else {
									skipSongIds.put(songId, null);
								}
							}
						
							if (rc) {
								// Import the song
				        		PlaylistItemDao item = PlaylistItemDao.insert(host.getDatabase(), id, songId
				        				, artistId, albumId, duration, year, title);
				        		
				        		if (item != null) {
				        			
				        			if (songLimit > 1) {
				        				songLimit--;
				        			}				        			
				        			stats.added++;
				        			songs.add(item);
				        		}
				        		else {
				        			stats.errors++;
				        		}
							}
						}
					}
					while (cur.moveToNext());
				}
    		}
    		finally {
    			// Close the DB
    			cur.close();
    		}
    	}
	}


	/**
	 * Imports every music track whose file path starts with the folder, so subfolders are
	 * included. Rows with a null or empty path are passed over without being counted.
	 */
	public void addSongsByFolder(String folderPath, SparseArray skipSongIds, ImportStats stats) {
		
		// Escape for an SQL query 
		String s = folderPath + "/";
		// sqlEscapeString doubles any single quote and wraps the result in quotes; the outer
		// quotes are stripped so the text can sit inside the LIKE pattern below.
		String sEsc = DatabaseUtils.sqlEscapeString(s);
			
		// Remove the apostrophe's added by the escape routine
		sEsc = sEsc.substring(1, sEsc.length() - 1);
		
		String filterSql = 
				MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DATA
				+ " LIKE '" + sEsc + "%'";
		String[] columns = new String[] {MediaStore.Audio.Media._ID
				, MediaStore.Audio.AudioColumns.ARTIST_ID
				, MediaStore.Audio.AudioColumns.ALBUM_ID
				, MediaStore.Audio.AudioColumns.TITLE
				, MediaStore.Audio.AudioColumns.DURATION
				, MediaStore.Audio.AudioColumns.YEAR
				, MediaStore.Audio.Media.DATA};

		// Run the query
        ContentResolver cr = host.getContext().getContentResolver();
        Cursor cur = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns
        		, filterSql, null, MediaStore.Audio.Media._ID);
        
    	// Populate the columns based on the query
    	if (cur != null) {
    		int iID = cur.getColumnIndex(MediaStore.Audio.Media._ID);
    		int iArtistID = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST_ID);
    		int iAlbumID = cur.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM_ID);
    		int iTitle = cur.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
    		int iLength = cur.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
    		int iYear = cur.getColumnIndex(MediaStore.Audio.AudioColumns.YEAR);
    		int iData = cur.getColumnIndex(MediaStore.Audio.Media.DATA);

    		try {
    			if (cur.moveToFirst()) {
					do {
						String path = cur.getString(iData);
						
						if ((path != null) && (path.length() != 0)) {
							int songId = cur.getInt(iID);
							int artistId = cur.getInt(iArtistID);
							int albumId = cur.getInt(iAlbumID);
							String title = cur.getString(iTitle);
							int year = cur.getInt(iYear);
							int duration = cur.getInt(iLength);
							
							if (songLimit == 1) {
								// Do nothing. We're over our limit.
								stats.skipped++;
							}
							else {
								boolean rc = true;

								if (skipSongIds != null) {
									if (skipSongIds.indexOfKey(songId) >= 0) {
										// Skip importing this song if it's already in the playlist.
										stats.skipped++;
										rc = false;
									}
									else {
										skipSongIds.put(songId, null);
									}
								}
		
								if (rc) {
									// Import the song
					        		PlaylistItemDao item = PlaylistItemDao.insert(host.getDatabase(), id, songId
					        				, artistId, albumId, duration, year, title);
					        		
					        		if (item != null) {
					        			
					        			if (songLimit > 1) {
					        				songLimit--;
					        			}										        			
					        			stats.added++;
									    songs.add(item);
					        		}
					        		else {
					        			stats.errors++;
					        		}
								}
							}
						}
					}
					while (cur.moveToNext());
				}
    		}
    		finally {
    			// Close the DB
    			cur.close();
    		}
    	}
	}

	
	/**
	 * Returns true only when the update changed a row; a null name, or one
	 * ImageUtils.equalsIgnoreCase reports as matching the current name, returns false with nothing
	 * written. The in-memory name changes even when no row is updated, as for an unsaved playlist.
	 */
	public boolean rename(Context context, String newName) {
		boolean rc = false;

		if ((newName != null) && (ImageUtils.equalsIgnoreCase(name, newName) == false)) {
			name = newName;
			ContentValues cv = new ContentValues();
			cv.put("title", newName);
				
			int rowsAffected = host.getDatabase().getDatabase().update("playlist", cv, "id=" + Long.toString(id)
					, null);
			
			if (rowsAffected != 0) {
				rc = true;
			} 
		}

		return rc;
	}
	
	
	/**
	 * Deletes the playlist row and all its items in one transaction, so on an exception neither
	 * delete is committed. The caller supplies the database and handles any in-memory list.
	 */
	protected void deleteRecord(SQLiteDatabase db) {
		db.beginTransaction();
		
		try {
			db.delete("playlist", "id=" + Long.toString(id), null);
			PlaylistItemDao.deleteByPlaylist(db, id);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}
	

	// Sets all songs in a playlist to a check box value
	public void setAllChecked(boolean checked) {
		
		// Apply the value to all songs in memory
		for (int i = 0; i < songs.size(); i++) {
			((PlaylistItemDao) songs.get(i)).selected = checked;
		}
		
		// In-memory flags are set before the write, so they stay changed even if the database
		// update throws.
		SQLiteDatabase db = host.getDatabase().getDatabase();
		db.beginTransaction();

		try {
			PlaylistItemDao.setSelectedByPlaylist(db, id, checked);
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	
	/**
	 * Inverts each song's check box and writes every change inside one transaction, so the
	 * database commits all flips together.
	 */
	public void toggleChecked() {
		
		SQLiteDatabase db = host.getDatabase().getDatabase();
		db.beginTransaction();

		try {
			for (int i = 0; i < songs.size(); i++) {
				PlaylistItemDao song = (PlaylistItemDao) songs.get(i);
				song.selected = !song.selected;
				PlaylistItemDao.setSelectedById(db, song.id, song.selected);
			}
			
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
	}

	
	/**
	 * Removes every song whose selected flag equals checked, from both the list and the database,
	 * and returns true if any was removed. First it picks the song that stays active: the active
	 * song itself if kept, else the nearest kept song after it, else the nearest kept song before
	 * it, else none. Example: songs A B C D with B active and B, C removed gives D; with D removed
	 * too it gives A.
	 */
	public boolean removeCheckedSongs(boolean checked) {
		
		boolean rc = false;

		if (songs.size() != 0) {
			// See if there are any songs with the given check state in the playlist
			boolean foundChecked = false;
			
			for (int i = 0; i < songs.size(); i++) {
				PlaylistItemDao song = (PlaylistItemDao) songs.get(i);
				if (song.selected == checked) {
					foundChecked = true;
					break;
				}
			}
			
			if (foundChecked) {
				
				// With no active song, the first song stands in as the starting point for the
				// search.
				if (activeSong == null) {
					activeSong = (PlaylistItemDao) songs.get(0);
				}

				int iActiveSong = songs.indexOf(activeSong);

				// Leave the active song alone unless it needs to be removed
				PlaylistItemDao newActiveSong = null;
				
				// Get the next song to keep that is found after the active song
		        for (int i = iActiveSong; i < songs.size(); i++) {
		        	PlaylistItemDao song = (PlaylistItemDao) songs.get(i);
		        	
		        	if (song.selected != checked) {
		        		newActiveSong = (PlaylistItemDao) songs.get(i);
						break;
		        	}
		        }
		        
		        // See if we didn't find a replacement song after
		        if (newActiveSong == null) {
		        	// Get the next song to keep that is found before the active song
		        	for (int i = iActiveSong; i > 0; i--) {
		        		PlaylistItemDao song = (PlaylistItemDao) songs.get(i - 1);
		        		
		        		if (song.selected != checked) {
		        			newActiveSong = (PlaylistItemDao) songs.get(i - 1);
		        			break;
		        		}
		        	}
		        }

		        SQLiteDatabase db = host.getDatabase().getDatabase();
				db.beginTransaction();

		        try {
					// Remove all matching songs from the array and the database
					for (int i = songs.size(); i > 0; i--) {
						PlaylistItemDao song = (PlaylistItemDao) songs.get(i - 1);
						
						if (song.selected == checked) {
							PlaylistItemDao.deleteById(db, song.id);
							songs.remove(i - 1);
						}
					}
					
					db.setTransactionSuccessful();
		        }
		        finally {
		            // Runs even if a delete throws, so positions are reassigned to the songs left
		            // in memory before the transaction ends.
		            reshuffle(false);
		        	db.endTransaction();
		        }
		        
		        // A null newActiveSong, when every song was removed, clears the active song.
		        setActiveSong(newActiveSong);
		        rc = true;
			}
		}
		
		return rc;
	}


	/**
	 * Linear search by item id; returns null when no song matches.
	 */
	private PlaylistItemDao findSongById(long id) {
		PlaylistItemDao song = null;
		
		for (int i = 0; i < songs.size(); i++) {
			if (((PlaylistItemDao) songs.get(i)).id == id) {
				song = (PlaylistItemDao) songs.get(i);
				break;
			}
		}
		return song;
	}
	
	
	/**
	 * ArrayList.get throws IndexOutOfBoundsException for an index outside 0 to size-1.
	 */
	protected void setActiveSongAt(int index) {
		setActiveSong((PlaylistItemDao) songs.get(index));
	}
	
	
	/**
	 * An id that matches no song sets the active song to null.
	 */
	protected void setActiveSongById(long id) {
		PlaylistItemDao song = findSongById(id);
		setActiveSong(song);
	}
	
	
	/**
	 * Writes to the database only when the flag actually changes; an unknown id is ignored.
	 */
	public void setSongChecked(long id, boolean value) {
		PlaylistItemDao song = findSongById(id);
		
		if ((song != null) && (song.selected != value)) {
			SQLiteDatabase db = host.getDatabase().getDatabase();
			PlaylistItemDao.setSelectedById(db, id, value);
			song.selected = value;
		}
	}

	
	/**
	 * Returns -1 with no active song, 0 for a zero-length song to avoid dividing by zero, and
	 * otherwise the played fraction, e.g. position 30000 of length 120000 gives 0.25.
	 */
	public float getProgress() {
		float progress = -1;
		PlaylistItemDao song = getActiveSong();
		
		if (song != null) {
			if (song.length == 0) {
				progress = 0;
			}
			else {
				progress = (float) (playPosition) / song.length;
			}
		}
		
		return progress;
	}

	
	/**
	 * Sets songLimit to 0, meaning no limit, and reports success, so the callers' rc checks pass.
	 */
	private boolean resetSongLimit(Context context) {
		
		boolean rc = true;
		songLimit = 0;

		return rc;
	}
	
	
	/**
	 * Imports the selected entries of list, each a SongInfo of kind 0 (folder), 1 (artist), 2
	 * (album) or 3 (single song). Returns false when nothing in list is selected, and true
	 * otherwise, even if every song was skipped or failed.
	 */
	protected boolean addQueuedSongs(Context context, ArrayList list) {

		boolean rc = resetSongLimit(context);
		SparseArray skipSongObjs = null;
		
		if (rc == true) {
			// With duplicates disallowed, the set is seeded with the songs already in the playlist
			// and grows during the import, so repeats across different entries are skipped too.
			if (host.getPreferences().allowDuplicates() == false) {
				// Build list of song IDs to avoid duplicates
				skipSongObjs = new SparseArray();
				int count = songs.size();
			
				for (int i = 0; i < count; i++) {
					skipSongObjs.put((int) ((PlaylistItemDao) songs.get(i)).songId, null);
				}
			}

			// See if we have anything to import in this action
			boolean foundSelected = false;
			
			for (int i = 0; i < list.size(); i++) {
				if (((SongInfo) list.get(i)).isSelected()) {
					foundSelected = true;
					break;
				}
			}
			
			if (foundSelected == false) {
				return false;
			}
	
			SQLiteDatabase db = host.getDatabase().getDatabase();
			// The transaction starts before save(true), so the new playlist row and all its items
			// commit together.
			db.beginTransaction();
			
			if (id == -1) {
				save(true);
			}
			
			ImportStats stats = new ImportStats();
			
	        try {
	    		for (int i = 0; i < list.size(); i++) {
	    			SongInfo s = (SongInfo) list.get(i);
	    			
	    			if (s.isSelected()) {
	    				// Kinds: 1 = artist, 2 = album, 0 = folder
	    				if (s.kind == 1) {
	    					addSongsByArtist(s.artistIndex, skipSongObjs, stats);
	    				}
	    				else if (s.kind == 2) {
	    					addSongsByAlbum(s.artistIndex, s.albumIndex, skipSongObjs, stats);
	    				}
	    				else if (s.kind == 0) {
	    					addSongsByFolder(s.path, skipSongObjs, stats);
	    				}
	    			}
	    		}
	    		
	    		// Single songs are handled in a second pass, so they land after all artist, album
	    		// and folder imports whatever their order in list.
	    		for (int i = 0; i < list.size(); i++) {
	    			SongInfo s = (SongInfo) list.get(i);
	    			
	    			if (s.isSelected()) {
	    				// Kind 3 is a single song
	    				if (s.kind == 3) {
	    					if (songLimit == 1) {
	    						// Do nothing. We're over our limit.
	    						stats.skipped++;
	    					}
	    					else {
	    						boolean rc2 = true;
	    						
								if (skipSongObjs != null) {
									if (skipSongObjs.indexOfKey(s.id) >= 0) {
										// Skip importing this song if it's already in the playlist.
										stats.skipped++;
										rc2 = false;
									}
									else {
										skipSongObjs.put(s.id, null);
									}
								}
	
								if (rc2) {
									// Import the song
				    				PlaylistItemDao item = PlaylistItemDao.insert(host.getDatabase(), id, s.id
				    						, s.artistIndex, s.albumIndex, s.playCount, s.trackNumber, s.genre);
				    				
				    				if (item != null) {
				    					
				    					if (songLimit > 1) {
				    						songLimit--;
				    					}
				    					
				    					stats.added++;
				    					songs.add(item);
				    				}
				    				else {
				    					stats.errors++;
				    				}
								}
	    					}
	    				}
	    			}
	    		}
	
	    		db.setTransactionSuccessful();
	        }
	        finally {
	            // Reshuffling in finally assigns positions to whatever was added even if an insert
	            // throws; the later call repeats it once the transaction has ended.
	            reshuffle(false);
	        	db.endTransaction();
	        }
	        
	        reshuffle(false);
	        
	        // Alert the user on completion
			showResultToast(context, stats);
			
			// A playlist that had no active song starts at its first song after the import.
			if ((activeSong == null) && (songs.size() > 0)) {
				setActiveSong((PlaylistItemDao) songs.get(0));
			}
		}
		
		return rc;
	}


	/**
	 * Joins the non-empty parts with commas, e.g. 3 added, 1 skipped and no errors gives "3 songs
	 * added to playlist, 1 song skipped (no duplicates enabled)". Nothing is shown when added and
	 * skipped are both zero, even if errors occurred.
	 */
	private void showResultToast(Context context, ImportStats stats) {
		String line1 = "";
		String line2 = "";
		String line3 = "";
		String line4 = "";

		if (stats.added > 0) {
			line1 = Integer.toString(stats.added) + " song";
			
			if (stats.added != 1) {
				line1 += "s"; 
			}
			
			line1 += " added to playlist";
		}

		if (stats.skipped != 0) {
			line2 = Integer.toString(stats.skipped) + " song";
			
			if (stats.skipped != 1) {
				line2 += "s"; 
			}
			
			line2 += " skipped (no duplicates enabled)";
		}

		if (stats.errors != 0) {
			line3 = Integer.toString(stats.errors) + " error";
			
			if (stats.errors != 1) {
				line3 += "s"; 
			}
		}

		
		// The comma is added only when the following part is present, judged by its count rather
		// than its text.
		line4 = ((line1.length() > 0) && (stats.skipped > 0) ? line1 + ", " : line1) + line2;
		line4 = ((line4.length() > 0) && (stats.errors > 0) ? line4 + ", " : line4) + line3;

		if ((stats.added > 0) || (stats.skipped > 0)) {
			Toast.makeText(context, line4, Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Counts the library's shared selection, which queueCheckedSongs fills and
	 * addQueuedSongs(Context) reads.
	 */
	public int getQueuedCount() {
		return host.getMosaicLibrary().selection.size();
	}
	
	
	/**
	 * Replaces the library's selection with this playlist's checked songs, the same item objects,
	 * and returns how many were queued.
	 */
	public int queueCheckedSongs() {
		
		host.getMosaicLibrary().clearSelection();

		// Copy checked songs to the queue
		int count = songs.size();
		int selCount = 0;

		for (int i = 0; i < count; i++) {
			PlaylistItemDao song = (PlaylistItemDao) songs.get(i);
			
			if (song.selected == true) {
				host.getMosaicLibrary().selection.add(song);
				selCount++;
			}
		}
		
		return selCount;
	}
	

	/**
	 * Inserts each queued item into this playlist as a new database row and returns how many were
	 * added. This path has no duplicate check and leaves the selection as it is. An empty
	 * selection returns 0 before songLimit is reset.
	 */
	public int addQueuedSongs(Context context) {
		
		if (host.getMosaicLibrary().selection.size() == 0) {
			return 0;
		}

		boolean rc = resetSongLimit(context);
		int added = 0;

		if (rc == true) {
			// Commit the songs queued for placing in this playlist to the db
			SQLiteDatabase db = host.getDatabase().getDatabase();
			db.beginTransaction();
			
			if (id == -1) {
				save(true);
			}
			
			ImportStats stats = new ImportStats();
			
	        try {
	    		for (int i = 0; i < host.getMosaicLibrary().selection.size(); i++) {
	    			// Once the limit is used up, each remaining queued item only adds to skipped.
	    			if (songLimit == 1) {
						// Do nothing. We're over our limit.
						stats.skipped++;
					}
					else {
		    			PlaylistItemDao selSong = (PlaylistItemDao) host.getMosaicLibrary().selection.get(i);
		    			PlaylistItemDao newSong = PlaylistItemDao.insert(host.getDatabase(), id
		    					, selSong.songId
		    					, selSong.artistId
		    					, selSong.albumId
		    					, selSong.length
		    					, selSong.year
		    					, selSong.title);
		    			
		        		if (newSong != null) {
		        			
		        			if (songLimit > 1) {
		        				songLimit--;
		        			}
		        			
		        			stats.added++;
		    	    		songs.add(newSong);
		        		}
		        		else {
		        			stats.errors++;
		        		}
					}
	    		}
	
	    		db.setTransactionSuccessful();
	        }
	        finally {
	            reshuffle(false);
	        	db.endTransaction();
	        }
	        
	        showResultToast(context, stats);
	        added = stats.added;

	        if ((activeSong == null) && (songs.size() > 0)) {
	        	setActiveSong((PlaylistItemDao) songs.get(0));
	        }
		}
		
		return added;
	}

	
	/**
	 * Gives every song a position in the shuffled order, drawn from shuffleSeed; force picks a new
	 * seed from the clock, as does a seed of 0. The list itself keeps its order.
	 */
	public void reshuffle(boolean force) {
		
		if (force || (shuffleSeed == 0)) {
			shuffleSeed = System.currentTimeMillis();
		}
		
		// Shuffle the list
		Random rand = new Random();
		rand.setSeed(shuffleSeed);
        int count = songs.size();
        
        // Set the initial positions to something reasonable
        for (int i = 0; i < count; i++) {
        	((PlaylistItemDao) songs.get(i)).position = i;
        }
        
        // Now shuffle them
        for (int i = 0; i < count; i++) {
            // Swapping position values with a random earlier-or-same slot keeps positions a
            // permutation of 0 to count-1. Example with three songs starting 0,1,2: draws 0, 0 and
            // 1 give 0,1,2 then 1,0,2 then 1,2,0.
            int swapIndex = rand.nextInt(i + 1);

            PlaylistItemDao a = (PlaylistItemDao) songs.get(i);
            PlaylistItemDao b = (PlaylistItemDao) songs.get(swapIndex);
        	int temp = b.position;
        	b.position = a.position;
            a.position = temp;
        }
	}

	
	/**
	 * Changes the active song for removal, imports and navigation; it resets playPosition to 0 and
	 * refreshes the library only when the song actually differs, so reselecting the current song
	 * keeps the position.
	 */
	private void setActiveSong(PlaylistItemDao song) {
		
		if (activeSong != song) {
			activeSong = song;
			playPosition = 0;

			// Only the playlist the library currently holds triggers a refresh.
			if (host.getMosaicLibrary().getCurrentPlaylist() == this) {
				host.getMosaicLibrary().refreshCurrent();
			}
		}
	}
	

	/**
	 * When preferences control shuffle the global setting wins; otherwise any stored shuffle value
	 * above zero means shuffled.
	 */
	public boolean isShuffled() {
		return (host.getPreferences().controlsShuffle == true ? 
				host.getPreferences().shuffle : shuffle > 0);
	}
	
	
	/**
	 * Same override rule as isShuffled, applied to repeat mode.
	 */
	public int getRepeatMode() {
		return (host.getPreferences().controlsRepeat == true ? 
				host.getPreferences().repeatMode : repeatMode);
	}
	

	public int getDisplayPanel() {
		return (host.getPreferences().overrideDisplayPanel == true ? 
				host.getPreferences().displayPanel : displayPanel);
	}
	
	
	/**
	 * Stores the value on this playlist only when it has a row and preferences do not override the
	 * panel; otherwise it goes to the global preferences. The playlist value reaches the database
	 * only on the next save.
	 */
	public void setDisplayPanel(int value) {
		if ((id >= 0) && (host.getPreferences().overrideDisplayPanel == false)) {
			displayPanel = value;
		}
		else {
			host.getPreferences().setDisplayPanel(value);
		}
	}
	
	
	public boolean isTimeDisplay() {
		return (host.getPreferences().controlsTimeDisplay == true ?
				host.getPreferences().timeDisplay : timeDisplay != 0);
	}
	
	
	/**
	 * index is a shuffled position when shuffle is on and a list index otherwise. Returns false
	 * for an empty playlist, a negative index or one with no matching song.
	 */
	public boolean playSongAt(int index) {

		boolean rc = false;
		
		if ((songs.size() != 0) && (index >= 0)) {

			if (isShuffled()) {

				// If shuffled, locate the song by its current position in the playlist
				for (int i = 0; i < songs.size(); i++) {
					if (((PlaylistItemDao) songs.get(i)).position == index) {
						setActiveSong((PlaylistItemDao) songs.get(i));
						rc = true;
						break;
					}
				}
			}
			else {
	        	if (songs.size() > index) {
	        		setActiveSong((PlaylistItemDao) songs.get(index));
	        		rc = true;
	        	}
			}
		}
		
		return rc;
	}
	
	
	public boolean isLastSong() {
		boolean rc = true;
		
		// No active song, or fewer than two songs, counts as the last song, so playNext then
		// restarts at index 0.
		if ((activeSong != null) && (songs.size() >= 2)) {
			if (isShuffled()) {
				rc = (activeSong.position == songs.size() - 1);
			}
			else {
				rc = (songs.indexOf(activeSong) == songs.size() - 1);
			}
		}
		
		return rc;
	}
	

	public boolean isFirstSong() {
		boolean rc = true;
		
		if (activeSong != null) {
			if (isShuffled()) {
				rc = (activeSong.position == 0);
			}
			else {
				rc = (songs.indexOf(activeSong) == 0);
			}
		}
		
		return rc;
	}
	

	public boolean playNext() {
		
		boolean rc = false;
		
		if (activeSong != null) {

			// After the last song playback wraps to the first, which in shuffle mode is the song
			// at position 0. In a one-song playlist this reselects the active song, and
			// setActiveSong then leaves the position unchanged.
			if (isLastSong()) {
				rc = playSongAt(0);
			}
			else {
				if (isShuffled()) {
					rc = playSongAt(activeSong.position + 1);
				}
				else {
					rc = playSongAt(songs.indexOf(activeSong) + 1);
				}
			}
		}
		
		return rc;
	}


	public boolean playPrevious() {
		
		boolean rc = false;
		
		if (activeSong != null) {

			// There is no backward wrap: at the first song nothing changes and false is returned,
			// with a toast only in shuffle mode.
			if (isFirstSong()) {
				if (isShuffled()) {
					String msg = "This is the first song of the shuffled playlist.";
					Toast.makeText(host.getContext(), msg, Toast.LENGTH_SHORT).show();
				}
			}
			else {
				if (isShuffled()) {
					rc = playSongAt(activeSong.position - 1);
				}
				else {
					rc = playSongAt(songs.indexOf(activeSong) - 1);
				}
			}
		}
		
		return rc;
	}


	public void seekTo(float fraction) {
		
		PlaylistItemDao song = host.getMosaicLibrary().getCurrentItem();

		if (song != null) {
			// fraction is a share of the length, so 0.5 of 200000 gives 100000. The length comes
			// from the library's current item, not from this playlist's active song.
			playPosition = (int) (song.length * fraction);
			Log.d("TAG", "XXXXXXXXXXPlayListSeek position "+playPosition);
			// Only the playlist the library is playing notifies the player; other playlists just
			// keep the new position.
			if (host.getMosaicLibrary().getCurrentPlaylist() == this) {
				host.getMosaicLibrary().messenger.enqueue(new PlayerMessage(
						R.integer.MSG_PLAYPOSITIONCHANGED, 0, 0));
			}
		}
	}


	/**
	 * Ignored while the library has no current item; otherwise stores position as given, without
	 * range checks.
	 */
	public void setPlayPosition(int position) {
		if (host.getMosaicLibrary().getCurrentItem() != null) {
			playPosition = position;
			
			if (host.getMosaicLibrary().getCurrentPlaylist() == this) {
				host.getMosaicLibrary().messenger.enqueue(new PlayerMessage(
						R.integer.MSG_PLAYPOSITIONCHANGED, 0, 0));
			}
		}
	}
}
