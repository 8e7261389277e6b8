/*
 * Keeps a private SQLite database of per-song ratings and play time, cue points, equalizer band
 * levels, artist members and album tags. It holds in-memory copies of these next to cached
 * MediaStore artist and album names. The constructor opens the database and initialize then
 * creates any missing tables and fills the caches, so the other methods rely on both having run.
 * Methods that change stats or cue points update both the in-memory copy and the table. MediaStore
 * genres become album tags of type 0, whose links pair an artist id with an album id, and
 * getGenreNamesForAlbum reads those links back.
 */
package com.PrileNex.mosaicplayer;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseArray;

import com.PrileNex.artworkprovider.ImageUtils;
import android.util.LongSparseArray;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayerDatabase  {
	/**
	 * Cue window in milliseconds. A new cue must be at least 30000 ms from the track start, the
	 * track end and any other cue of the same song. Removal matches any cue closer than this.
	 */
	private final int cueToleranceMs = 30000;
	private final String logTag = "ServiceDB";
	private final boolean enabled = false;
	private final String databaseName = "playerdata";
	private final String cuePointsTable = "cuepoints";
	private final String songDataTable = "songdata";
	private final String albumTagTable = "albumtag";
	private final String albumTagLinkTable = "albumtoalbumtag";
	private final String artistMembersTable = "artistmembers";
	private final String equalizerTable = "equalizer";	
	final String presetNameColumn = "presetname"; //NULL=playlist, !NULL = preset
	final String bandColumn = "band";
	final String levelColumn = "level";
	final String playlistIdColumn = "playlistid";
	final String idColumn = "id";
	final String typeColumn = "type";
	final String nameColumn = "name";
	final String songIdColumn = "songid";
	final String artistIdColumn = "artistid";
	final String albumIdColumn = "albumid";
	final String albumTagIdColumn = "albumtagid";
	final String memberColumn = "member";
	final String lengthColumn = "length";
	final String yearColumn = "year";
	final String selectedColumn= "selected";
	final String unsupportedColumn = "unsupported";
	final String titleColumn = "title";
	final String cuePositionColumn = "cueposition";
	final String ratingColumn = "rating";
	final String playCountColumn = "playcount";
	final String playTimeColumn = "playtime";
	final String lastPlayedColumn = "lastplayed";
	/**
	 * Set by openDatabase and set back to null by close.
	 */
	SQLiteDatabase database = null;
	private ArrayList artistMembers;
	/**
	 * In-memory copy of the cuepoints table as CuePoint rows. They load sorted by song and then
	 * position, and later additions are appended at the end.
	 */
	protected ArrayList cuePoints = new ArrayList();
	/**
	 * A key mapped to null marks an id whose name was empty or was not found on reload.
	 */
	private SparseArray artistNames; //cache of artistid,artistname
	private SparseArray albumNames; //cache of albumid,albumname
	private ArrayList albumTags;
	private Context context;
	/**
	 * MediaRow stats keyed by song id. They are filled from songdata during initialize and
	 * extended by getOrCreateSongStats.
	 */
	private LongSparseArray songStatsCache;

	@SuppressWarnings("unchecked")
	public PlayerDatabase(Context context)
	{
		this.context = context;
		// The database must be open first, because initialize runs its CREATE statements and
		// queries on it.
		openDatabase();
		initialize();
	}

	public SQLiteDatabase getDatabase()
	{
		return database;
	}
	
	/**
	 * Creates each table only if it is missing, so this is harmless on an existing database, and
	 * then loads every cache from it.
	 */
	public void initialize()
	{		
		database.execSQL("CREATE TABLE IF NOT EXISTS " + cuePointsTable + "(" + 
				idColumn + " INTEGER PRIMARY KEY," +
				songIdColumn + " INTEGER," +
				cuePositionColumn + " INTEGER" + 
				");");

		database.execSQL("CREATE TABLE IF NOT EXISTS " + songDataTable + "(" + 
				songIdColumn + " INTEGER PRIMARY KEY," +
				ratingColumn + " INTEGER," +
				playTimeColumn + " INTEGER," +
				playCountColumn + " INTEGER," +
				lastPlayedColumn + " BIGINT" + 
				");");

		database.execSQL("CREATE TABLE IF NOT EXISTS " + artistMembersTable + "(" + 
				idColumn + " INTEGER PRIMARY KEY," +
				artistIdColumn + " INTEGER," +
				memberColumn + " TEXT" +
				");");

		database.execSQL("CREATE TABLE IF NOT EXISTS " + albumTagTable + "(" + 
				idColumn + " INTEGER PRIMARY KEY," +
				typeColumn + " INTEGER," + //0=genre
				nameColumn + " TEXT" +
				");");

		database.execSQL("CREATE TABLE IF NOT EXISTS " + albumTagLinkTable + "(" + 
				idColumn + " INTEGER PRIMARY KEY," +
				artistIdColumn + " INTEGER," +
				albumIdColumn + " INTEGER," +			
				albumTagIdColumn + " INTEGER" +			
				");");

		database.execSQL("CREATE TABLE IF NOT EXISTS " + equalizerTable + "(" + 
				idColumn + " INTEGER PRIMARY KEY," +				
				presetNameColumn + " TEXT," +
				playlistIdColumn + " INTEGER," +
				bandColumn + " INTEGER," +
				levelColumn + " INTEGER" +
				");");

		loadAlbumTags();
		// A negative id only triggers the lazy load of the name cache and returns null;
		// getAlbumName(-1) does the same for albums.
		getArtistName(-1);
		getAlbumName(-1);
		loadArtistMembers();		
		// This must follow loadAlbumTags, because getOrCreateAlbumTag returns null while albumTags
		// is unset and loadGenres then reads that tag's links.
		loadGenres();
		songStatsCache = new LongSparseArray();
		loadSongStats(songStatsCache);
		loadCuePoints();
	}

	public void openDatabase()
	{
		// MODE_PRIVATE keeps the file readable only by this app; setVersion stores 1 as the schema
		// version.
		database = context.openOrCreateDatabase(databaseName, Context.MODE_PRIVATE, null);		
		database.setVersion(1);
	}

	/**
	 * Drops and reloads the name caches, album tags and artist members, then re-adds the
	 * MediaStore genres to the fresh tags. Song stats and cue points are kept as they are.
	 */
	public void clearCaches()
	{
		artistNames = null;
		getArtistName(-1);
		albumNames = null;
		getAlbumName(-1);
		albumTags = null;
		loadAlbumTags();
		artistMembers = null;
		loadArtistMembers();
		loadGenres();
	}

	public void close()
	{
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * Replaces all rows of one playlist's equalizer, meaning rows with a null preset name, with
	 * one row per band inside a single transaction. For example, {300, -200, 0} becomes bands 0, 1
	 * and 2. On an SQLException the transaction is never marked successful, so endTransaction
	 * rolls back the delete too, and the method returns quietly.
	 */
	public void savePlaylistEqualizer(long id, short[] bandLevels)
	{
		database.beginTransaction();
		try {
			database.delete(
					equalizerTable, 
					playlistIdColumn + "=" + id + " AND " + presetNameColumn + " IS NULL", 
					null
					);
			
			for(int i = 0, n = bandLevels.length; i < n; ++i) {
				ContentValues value = new ContentValues();
				value.put(playlistIdColumn, id);
				value.put(bandColumn, i);
				value.put(levelColumn, bandLevels[i]);		
				database.insertOrThrow(equalizerTable, null, value);
			}
			database.setTransactionSuccessful();
		} catch (SQLException e) {				
			return;
		} finally {
			database.endTransaction();
		}
	}

	public void deletePreset(String name)
	{
		// The name is escaped and quoted by sqlEscapeString before it goes into the WHERE clause.
		// Every row with that preset name is deleted.
		int del = database.delete(equalizerTable, presetNameColumn + "=" + DatabaseUtils.sqlEscapeString(name), null);		
		Log.d(logTag, "Deleted" + del);
		
	}
	
	/**
	 * Overwrites a named preset. Its old rows are deleted and one row per band is inserted with
	 * playlistid -1. Because both steps share one transaction, they commit together at
	 * setTransactionSuccessful and endTransaction.
	 */
	public void savePreset(String name, short[] bandLevels)
	{
		database.beginTransaction();
		deletePreset(name);		
		for(int i = 0, n = bandLevels.length; i < n; ++i) {				
			ContentValues value = new ContentValues();
			value.put(presetNameColumn, name);
			value.put(playlistIdColumn, -1);
			value.put(bandColumn, i);
			value.put(levelColumn, bandLevels[i]);		
			if (database.insertOrThrow(equalizerTable, null, value) == -1) {				
			}			
		}  
		database.setTransactionSuccessful();
		database.endTransaction();		
	}

	/**
	 * Groups every equalizer row into one SavedBandState per playlist id, for rows without a
	 * preset name, or per preset name. Each group is appended to out in the order it is first met.
	 * Bands outside 0..bands-1 are skipped and bands with no row stay 0. Levels are clamped to
	 * levelRange: with bands 5 and range {-1500, 1500}, a level of 2000 on band 2 stores 1500, and
	 * a row for band 5 is dropped.
	 */
	public void loadEqualizerPresets(int bands, short[] levelRange, java.util.ArrayList out)
	{
			String cols [] = {playlistIdColumn, presetNameColumn, bandColumn, levelColumn};
			Cursor cursor  = database.query(equalizerTable, cols , null, null, null, null, null);
			if (cursor != null) {
				LongSparseArray idMapping = new LongSparseArray();
				HashMap nameMapping = new HashMap();
				int indexPlaylistId = cursor.getColumnIndex(playlistIdColumn);
				int indexPresetName = cursor.getColumnIndex(presetNameColumn);
				int indexBand = cursor.getColumnIndex(bandColumn);
				int indexLevel = cursor.getColumnIndex(levelColumn);

				if (cursor.moveToFirst()) {
					do {
						long playlistId = cursor.getLong(indexPlaylistId);
						String presetName = cursor.getString(indexPresetName);
						int band = cursor.getInt(indexBand);
						if ((band < 0) | (band > bands - 1)) continue;

						int level = cursor.getInt(indexLevel);
						if (level < levelRange[0]) level = levelRange[0];
						if (level > levelRange[1]) level = levelRange[1];
						SavedBandState info;
						// Rows for which ImageUtils.isNotEmpty reports false for presetName are
						// treated as playlist settings keyed by playlist id.
						if (!ImageUtils.isNotEmpty(presetName)) {
							info = (SavedBandState)idMapping.get(playlistId);
							if (info == null) {
								info = new SavedBandState();
								info.playlistId = playlistId;
								info.bandLevels = new short[bands];
								idMapping.put(playlistId, info);
								out.add(info);
							} 						
						} else {
							info = (SavedBandState)nameMapping.get(presetName);
							if (info == null) {
								info = new SavedBandState();
								info.playlistId = -1;
								info.presetName = new String(presetName);
								info.bandLevels = new short[bands];
								nameMapping.put(presetName, info);
								out.add(info);
							} 
						}
						info.bandLevels[band] = (short)level;
					} while (cursor.moveToNext());
				}	    	
				cursor.close();
			}
	}
	
	/**
	 * Updates the cached row first and then writes only the rating column to songdata.
	 */
	public void setRating(long mediaId, int rating)
	{
		MediaRow row = getOrCreateSongStats(mediaId);
		row.rating = rating;
		saveRating((int)mediaId, rating);
	}

	/**
	 * Tries an UPDATE first and inserts a new row with the song id only when no row matched.
	 * Negative ids are ignored. SQLite errors are printed and swallowed, so the cached value may
	 * then differ from the table.
	 */
	private void saveRating(int id, int rating)
	{
		if (id >= 0) {			
			try {
				ContentValues value = new ContentValues();
				value.put(ratingColumn, rating);				
				int updated = database.update(songDataTable, value, songIdColumn + "=" + Integer.toString(id), null);
				if (updated == 0) {
					value.put(songIdColumn, id);
					database.insert(songDataTable, null, value);					
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Adds to the cached total and writes that total, not the increment. For example, a cached 120
	 * plus 30 stores 150.
	 */
	public void addPlayTime(long mediaId, int playTime)
	{
		MediaRow row = getOrCreateSongStats(mediaId);
		row.playTime += playTime;
		savePlayTime(mediaId, row.playTime);
	}
	
	/**
	 * Uses the same update-then-insert pattern as saveRating, keyed by the long id.
	 */
	private void savePlayTime(long id, int playTime)
	{
		if (id >= 0) {			
			try {
				ContentValues value = new ContentValues();
				value.put(playTimeColumn, playTime);				
				int updated = database.update(songDataTable, value, songIdColumn + "=" + Long.toString(id), null);
				if (updated == 0) {
					value.put(songIdColumn, id);
					database.insert(songDataTable, null, value);					
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Clears out and refills it from every songdata row, one MediaRow per song id.
	 */
	private void loadSongStats(LongSparseArray out)
	{
		if (out == null) return;
		out.clear();
		Cursor cursor = database.query(songDataTable, null, null, null, null, null, null);				
		if (cursor != null) {
			int mediaIdIndex = cursor.getColumnIndex(songIdColumn);
			int playCountIndex = cursor.getColumnIndex(playCountColumn);
			int playTimeIndex = cursor.getColumnIndex(playTimeColumn);
			int lastPlayedIndex = cursor.getColumnIndex(lastPlayedColumn);
			int ratingIndex = cursor.getColumnIndex(ratingColumn);

			if (cursor.moveToFirst()) {
				do {
					long id = cursor.getLong(mediaIdIndex);
					// A continue inside do-while still evaluates moveToNext, so rows with negative
					// ids are skipped without ending the loop.
					if (id < 0) continue;
					MediaRow row = new MediaRow();
					row.songId = cursor.getLong(mediaIdIndex);	
					row.rating = cursor.getInt(ratingIndex);	
					row.playCount = cursor.getInt(playCountIndex);	
					row.playTime = cursor.getInt(playTimeIndex);	
					row.lastPlayed = cursor.getLong(lastPlayedIndex);		
					out.put(id, row);
				} while (cursor.moveToNext());
			}	    	
			cursor.close();
		}
	}

	
	/**
	 * Clears out and then adds the position of each cached cue of this song, in cache order.
	 */
	public void getCuePositions(long mediaId, java.util.ArrayList out)
	{
		out.clear();
		int n = cuePoints.size();
		for(int i = 0; i < n; ++i) {
			CuePoint range = (CuePoint)cuePoints.get(i);
			if (mediaId == range.songId) {
				out.add(range.position);
			}
		}		
	}

	/**
	 * Fills out with the same CuePoint objects that the cache holds.
	 */
	public void getAllCuePoints(java.util.ArrayList out)
	{
		out.clear();
		int n = cuePoints.size();
		for(int i = 0; i < n; ++i) {
			CuePoint range = (CuePoint)cuePoints.get(i);
			out.add(range);
		}		
	}
	
	public void loadCuePoints()
	{
		cuePoints.clear();

		String cols [] = {songIdColumn, cuePositionColumn};
		// Rows are ordered by song id and then position, so each song's cues load in ascending
		// order.
		Cursor cursor  = database.query(cuePointsTable, cols , null, null, null, null, songIdColumn + "," + cuePositionColumn);
		if (cursor != null) {
			int indexId = cursor.getColumnIndex(songIdColumn);
			int indexPosition = cursor.getColumnIndex(cuePositionColumn);

			if (cursor.moveToFirst()) {
				do {
					CuePoint row = new CuePoint();
					row.songId = cursor.getInt(indexId);
					row.position = cursor.getInt(indexPosition);
					cuePoints.add(row);
				} while (cursor.moveToNext());
			}	    	
			cursor.close();
		}
		
	}


	/**
	 * Finds the first cached cue of the song that lies within the cue window of cuePosition. It
	 * deletes the row by that cue's stored exact position, not by the requested one. For example,
	 * a stored 95000 is removed by a request for 110000 (difference 15000) but not by 126000
	 * (difference 31000).
	 */
	public boolean removeCuePoint(long mediaId, int cuePosition)
	{
		int idx = -1, n = cuePoints.size();
		CuePoint row = null;
		for(int i = 0; i < n; ++i) {
			row = (CuePoint)cuePoints.get(i);
			if (row.songId == mediaId) {
				if (Math.abs(cuePosition - row.position) < cueToleranceMs) {
					idx = i;
					break;
				}
			}
		}

		if (idx == -1) return false;

		String where = songIdColumn + "=" + Long.toString(row.songId) + " and " +
		cuePositionColumn + "=" + Integer.toString(row.position);		
		database.delete(cuePointsTable, where, null);		         
		cuePoints.remove(idx);
		return true;
	}

	/**
	 * Rejects a cue too near either end of the track or too near another cue of the same song.
	 * With length 200000, position 20000 fails the start check and 175000 fails the end check,
	 * since 25000 is less than 30000. Position 100000 passes only if no cue of that song lies
	 * between 70001 and 129999.
	 */
	public boolean addCuePoint(long mediaId, int cuePosition, int length)
	{
		if (cuePosition - 0 < cueToleranceMs |
				length - cuePosition < cueToleranceMs) return false;

		int i = 0, n = cuePoints.size();
		for(; i < n; ++i) {
			CuePoint row = (CuePoint)cuePoints.get(i);
			if (row.songId == mediaId) {
				if (Math.abs(cuePosition - row.position) < cueToleranceMs) {
					return false;
				}
			}
		}

		ContentValues value = new ContentValues();
		value.put(songIdColumn, mediaId);
		value.put(cuePositionColumn, cuePosition);
		int cuePointId = -1;
		try {
			// insert returns -1 when it fails, and a thrown SQLiteException leaves the -1 in
			// place, so a failed insert never reaches the cache.
			cuePointId = (int)database.insert(cuePointsTable, null, value);
		} catch (SQLiteException e) {				
		}
		if (cuePointId == -1) {
			return false;
		} else {					
			CuePoint entry = new CuePoint();
			entry.songId = mediaId;
			entry.position = cuePosition;
			cuePoints.add(entry);	
			return true;
		}

	}

	/**
	 * Adds or overwrites one entry per MediaStore artist and stores empty names as null. Entries
	 * already in artistNames are not cleared first.
	 */
	private void loadArtistNames()
	{
		String[] cols = new String[] {
				MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST				
		};
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, 
				cols, 
				null,
				null,
				null);

		if (cursor != null) {
			int indexArtistId = cursor.getColumnIndex(MediaStore.Audio.Artists._ID);
			int indexArtistName = cursor.getColumnIndex(MediaStore.Audio.Artists.ARTIST);
			if (cursor.moveToFirst()) {
				do {
					int id = cursor.getInt(indexArtistId);
					String name = cursor.getString(indexArtistName);
					if (!ImageUtils.isNotEmpty(name)) name = null;
					artistNames.put(id, name);						    			
				} while (cursor.moveToNext());
			}      
			cursor.close();
		}
	}
	
	/**
	 * logTag is passed as the default value and compared by reference, which tells a missing id
	 * apart from one stored as null. On a miss the artists and genres reload once. If the id is
	 * still absent, null is cached for it so later lookups return null without reloading.
	 */
	public String getArtistName(int artistId)
	{
		if (artistNames == null) {
			artistNames = new SparseArray();
			loadArtistNames();
		}
		if (artistId < 0) return null;
		String name = (String)artistNames.get(artistId, logTag);
		if (name == logTag) {
			loadArtistNames();
			loadGenres();
			name = (String)artistNames.get(artistId, logTag);
			if (name == logTag) {
				artistNames.put(artistId, null);
				name = null;
			}
		}
		return name;
	}


	/**
	 * Returns a new list of the tags of this type that have at least one link. The list is empty
	 * when the tags are not loaded.
	 */
	public java.util.ArrayList getAlbumTagsOfType(int type)
	{
		java.util.ArrayList result = new java.util.ArrayList();
		if (albumTags != null) {
			int n = albumTags.size();
			for(int i = 0; i < n; ++i) {
				AlbumTag tag = (AlbumTag)albumTags.get(i);
				if (tag.type == type) {
					if (tag.links.size() != 0) 
						result.add(tag);
				}
			}
		}
		return result;
	}

	/**
	 * Searches the tags linearly by id and returns null when none matches or the tags are not
	 * loaded.
	 */
	public AlbumTag getAlbumTag(int tagId)
	{
		if (albumTags != null) {
			int i = 0, n = albumTags.size();
			for(; i < n; ++i) {
				AlbumTag tag = (AlbumTag)albumTags.get(i);
				if (tag.id == tagId) return tag;
			}
		} else return null;
		return null;
	}

	/**
	 * Reuses a cached tag with the same type and name. Otherwise it inserts a new albumtag row and
	 * caches the tag under the row id that insert returned. It returns null while albumTags is
	 * unset.
	 */
	private AlbumTag getOrCreateAlbumTag(AlbumTag query)
	{
		if (albumTags != null) {
			int n = albumTags.size();
			for(int i = 0; i < n; ++i) {
				AlbumTag tag = (AlbumTag)albumTags.get(i);
				if ((tag.type == query.type) && tag.name.equals(query.name)) 
					return tag;
			}
		} else return null;

		AlbumTag tag = new AlbumTag();
		tag.type = query.type;
		tag.name = query.name;
		tag.links = new ArrayList();

		ContentValues content = new ContentValues();
		content.put(typeColumn, tag.type);
		content.put(nameColumn, tag.name);
		tag.id = (int)database.insert(albumTagTable, null, content);
		albumTags.add(tag);
		return tag;
	}

	/**
	 * Loads only once: a non-null list means the members are already loaded, and clearCaches sets
	 * it to null to force a reload.
	 */
	private void loadArtistMembers()
	{
		if (artistMembers == null) {
			artistMembers = new ArrayList();
		} else return;

		Cursor cursor = database.query(artistMembersTable, null, null, null, null, null, null);				
		if (cursor != null) {
			int indexArtistId = cursor.getColumnIndex(artistIdColumn);
			int indexMember = cursor.getColumnIndex(memberColumn);
			if (cursor.moveToFirst()) {
				do {
					NamedValue row = new NamedValue();;
					row.artistId = cursor.getInt(indexArtistId);
					row.member = cursor.getString(indexMember);
					artistMembers.add(row);
				} while (cursor.moveToNext());
			}	    	
			cursor.close();
		}
	}

	/**
	 * Loads only once, like loadArtistMembers. Tags must be read before links, because each link
	 * row is attached to its tag by looking the tag up by id.
	 */
	private void loadAlbumTags()
	{
		if (albumTags == null) {
			albumTags = new ArrayList();
		} else return;

		Cursor cursor = database.query(albumTagTable, null, null, null, null, null, null);				
		if (cursor != null) {
			int indexId = cursor.getColumnIndex(idColumn);
			int indexType = cursor.getColumnIndex(typeColumn);
			int indexName = cursor.getColumnIndex(nameColumn);
			if (cursor.moveToFirst()) {
				do {
					AlbumTag tag = new AlbumTag();
					tag.id = cursor.getInt(indexId);
					tag.type = cursor.getInt(indexType);
					tag.name = cursor.getString(indexName);									
					tag.links = new ArrayList();
					albumTags.add(tag);
				} while (cursor.moveToNext());
			}	    	
			cursor.close();
		}

		cursor = database.query(albumTagLinkTable, null, null, null, null, null, null);				
		if (cursor != null) {
			int indexArtistId = cursor.getColumnIndex(artistIdColumn);
			int indexAlbumId = cursor.getColumnIndex(albumIdColumn);
			int indexAlbumTagId = cursor.getColumnIndex(albumTagIdColumn);
			if (cursor.moveToFirst()) {
				do {
					int tagId = cursor.getInt(indexAlbumTagId);
					IndexRange link = new IndexRange();
					link.artistId = cursor.getInt(indexArtistId);
					link.albumId = cursor.getInt(indexAlbumId);
					AlbumTag tag = getAlbumTag(tagId);
					tag.links.add(link);
				} while (cursor.moveToNext());
			}	    	
			cursor.close();
		}
	}

	/**
	 * Runs in two passes. The first finds or creates a type-0 tag for each MediaStore genre name
	 * and remembers the genre id. The second queries each genre's members and adds every new
	 * artist and album pair as a link. Links are only ever added here, so later calls keep the
	 * earlier ones.
	 */
	public void loadGenres()
	{
		ArrayList genres = new ArrayList();
		String[] cols = new String[] {
				MediaStore.Audio.Genres._ID,
				MediaStore.Audio.Genres.NAME,
		};		
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, 
				cols, 
				null,
				null,
				null);

		if (cursor != null) {
			// For an empty cursor, isAfterLast is already true after moveToFirst, so the loop body
			// never runs.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {				
				AlbumTag candidate = new AlbumTag();
				candidate.type = 0;
				candidate.name = cursor.getString(1);
				if (candidate.name.length() == 0) {
					// The cursor must advance before continue, or the loop would read the same row
					// again forever.
					cursor.moveToNext();
					continue;										
				} 
				AlbumTag tag = getOrCreateAlbumTag(candidate);
				PendingEntry entry = new PendingEntry(this);
				// The genre id and its tag are kept for the member query below.
				entry.genreId = cursor.getLong(0);
				entry.tag = tag;
				genres.add(entry);				
				cursor.moveToNext();
			}	    
		}
		if (cursor != null) {
			cursor.close();
		}	

		int i = 0, n = genres.size();
		for(; i < n; ++i) {
			PendingEntry genre = (PendingEntry)genres.get(i);
			Cursor membersCursor = context.getContentResolver().query(
					MediaStore.Audio.Genres.Members.getContentUri("external", genre.genreId), 
					new String[] { 
							MediaStore.Audio.Genres.Members.ARTIST_ID, 
							MediaStore.Audio.Genres.Members.ALBUM_ID }, 
					null,
					null,
					null);

			if (membersCursor != null) {
				int indexArtist = membersCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ARTIST_ID);
				int indexAlbum = membersCursor.getColumnIndex(MediaStore.Audio.Genres.Members.ALBUM_ID);
				membersCursor.moveToFirst();
				while (!membersCursor.isAfterLast()) {
					int artistId = membersCursor.getInt(indexArtist);
					int albumId = membersCursor.getInt(indexAlbum);

					// A linear check keeps each artist and album pair at most once per tag. For
					// example, three tracks of one album add a single link.
					boolean found = false;
					int p = 0, nc = genre.tag.links.size();
					for(; p < nc; ++p) {
						IndexRange link = (IndexRange)genre.tag.links.get(p);
						if ((link.artistId == artistId) & (link.albumId == albumId)) {
							found = true;
							break;
						}
					}

					if (!found) { 
						IndexRange link = new IndexRange();
						link.artistId = artistId;
						link.albumId = albumId;
						genre.tag.links.add(link);
					}										
					membersCursor.moveToNext();
				}	      				
				membersCursor.close();
			}      
		}
	}

	/**
	 * Joins the names of every cached tag whose type is not 2 and that links this artist and album
	 * pair, for example "Rock, Jazz". It returns an empty string when none match and null for a
	 * negative id.
	 */
	public String getGenreNamesForAlbum(int artistId, int albumId)
	{
		if ((artistId < 0) | (albumId < 0)) return null;
		String genreNames = "";
		int i = 0, n;
		if (albumTags != null) {
			n = albumTags.size();
			for(i = 0; i < n; ++i) {
				AlbumTag tag = (AlbumTag)albumTags.get(i);
				if (tag.type != 2) {
					int p = 0, nc = tag.links.size();
					for(; p < nc; ++p) {
						IndexRange link = (IndexRange)tag.links.get(p);
						if ((link.artistId == artistId) & (link.albumId == albumId)) {
							if (genreNames.length() ==0) 
								genreNames = tag.name;
							else genreNames = genreNames + ", " + tag.name;
							// A tag's name is added at most once, even if several of its links
							// match.
							break;
						}
					}
				}
			}
		}

		return genreNames;		
	}

	/**
	 * Adds or overwrites one entry per MediaStore album and stores empty names as null.
	 */
	private void loadAlbumNames()
	{		
		String[] cols = new String[] {
				MediaStore.Audio.Albums._ID,
				MediaStore.Audio.Albums.ALBUM				
		};
		final Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
				cols, 
				null,
				null,
				null);

		if (cursor != null) {
			int indexAlbumId = cursor.getColumnIndex(MediaStore.Audio.Albums._ID);
			int indexAlbumName = cursor.getColumnIndex(MediaStore.Audio.Albums.ALBUM);
			if (cursor.moveToFirst()) {
				do {
					String name = cursor.getString(indexAlbumName);
					if (!ImageUtils.isNotEmpty(name)) name = null;
					albumNames.put(cursor.getInt(indexAlbumId), name);						    			
				} while (cursor.moveToNext());
			}      
			cursor.close();
		}
	}


	/**
	 * Uses the same lookup as getArtistName: logTag is the by-reference miss marker, one reload of
	 * albums and genres follows a miss, and null is cached for ids that are still unknown.
	 */
	public String getAlbumName(int albumId)
	{
		if (albumNames == null) {
			albumNames = new SparseArray();
			loadAlbumNames();
		}
		if (albumId < 0) return null;
		String name = (String)albumNames.get(albumId, logTag);
		if (name == logTag) {
			loadAlbumNames();
			loadGenres();
			name = (String)albumNames.get(albumId, logTag);
			if (name == logTag) {
				albumNames.put(albumId, null);
				name = null;
			}
		}
		return name;
	}

	
	/**
	 * A new row starts with default field values and stays only in the cache until a save method
	 * writes one of its columns.
	 */
	private MediaRow getOrCreateSongStats(long id)
	{
		MediaRow row = (MediaRow)songStatsCache.get(id);
		if (row == null) {
			row = new MediaRow();
			row.songId = id;
			songStatsCache.put(id, row);
		}
		
		return row;
	}
	
	/**
	 * Appends cached rows to out in ascending song-id order, which is LongSparseArray's key order.
	 * out is not cleared first.
	 */
	public void getAllSongStats(ArrayList out)
	{
		int i = 0, n = songStatsCache.size();
		for (; i < n; ++i)
			out.add(songStatsCache.valueAt(i));
	}
	
	/**
	 * Songs with no cached stats get a rating of 0.
	 */
	public int getRating(long id)
	{
		MediaRow row = (MediaRow)songStatsCache.get((int)id);
		if (row == null) { 
			return 0;
		} else {
			return row.rating;
		}
	}

	/**
	 * Deletes children depth-first before their directory, since File.delete does not remove a
	 * directory that still has entries.
	 */
	static void deleteRecursively(File dir){
		if (dir.isDirectory()){
			for ( File f: dir.listFiles()){
				deleteRecursively(f);
			}
		}
		dir.delete();
	}
	
	/**
	 * Runs a DeleteTracksTask for info using the application context. The dialog and the listener
	 * are held only through WeakReference, so the task does not keep them reachable.
	 */
	public static void startDeleteTask(Context c, SongInfo info, ProgressDialog pd, CompletionListener completionListener){
		DeleteTracksTask task = new DeleteTracksTask();
		task.context = c.getApplicationContext();
		task.dialogRef = new WeakReference<ProgressDialog>(pd);
		task.listenerRef = new WeakReference<CompletionListener>(completionListener);		
		task.execute(info);
	}
}
