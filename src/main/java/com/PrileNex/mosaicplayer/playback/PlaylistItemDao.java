/*
 * Maps one queued song to a row of the plitems table and offers static helpers to create the
 * table, insert, load, delete and flag rows as selected. Artist and album names are not stored in
 * the row; insert and loadAll look them up through PlayerDatabase from the stored ids. The
 * resulting objects are plain field holders that the playback code reads directly.
 */
package com.PrileNex.mosaicplayer.playback;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.PrileNex.mosaicplayer.PlayerDatabase;

import java.util.ArrayList;

public class PlaylistItemDao {
	
	public long id;
	public long playlistId;
	public long songId;
	public int artistId;
	public int albumId;
	public int length;
	public int year;
	public int trackNumber;
	public int position;
	public String title;
	public String artistName;
	public String albumName;
	public boolean unsupported;
	public boolean selected;
	
	
	/**
	 * IF NOT EXISTS lets this run on every start without touching existing rows.
	 */
	public static void createTable(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE IF NOT EXISTS plitems" +
				"(" +
				"id INTEGER PRIMARY KEY," +
				"position INTEGER, " +
				"playlistid INTEGER NOT NULL," +
				"songid INTEGER NOT NULL," +
				"artistid INTEGER," +
				"albumid INTEGER," +
				"length INTEGER," +
				"year INTEGER," +
				"selected INTEGER NOT NULL," +
				"unsupported INTEGER," +
				"title TEXT" +
				");");
		
	}
	
	/**
	 * Returns true only if a row with that id existed; the id is written straight into the where
	 * clause as a number.
	 */
	public static boolean setSelectedById(SQLiteDatabase db, long itemid, boolean newsel)
	{
		ContentValues values = new ContentValues();
		values.put("selected", newsel ? 1 : 0);
		return (db.update("plitems", values,
				 "id" + "=" + Long.toString(itemid), null) > 0);
	}
	
	/**
	 * Flags every item of one playlist at once; returns false when the playlist has no rows.
	 */
	public static boolean setSelectedByPlaylist(SQLiteDatabase db, long plid, boolean newsel)
	{
		ContentValues values = new ContentValues();
		values.put("selected", newsel ? 1 : 0);
		return (db.update("plitems", values,
				 "playlistid" + "=" + Long.toString(plid), null) > 0);
	}
	
	protected static void deleteByPlaylist(SQLiteDatabase db, long plid)
	{
		db.delete("plitems", "playlistid" + "=" + Long.toString(plid), null);
	}
	
	/**
	 * Returns the number of rows deleted, 0 when no row had that id.
	 */
	public static int deleteById(SQLiteDatabase db, long id)
	{
		return db.delete("plitems", "id" + " ="+ Long.toString(id), null);
	}
	
	/**
	 * Writes the row with selected cleared, then builds the matching object with the new row id
	 * and the looked-up names. Returns null only when an SQLiteException is thrown;
	 * SQLiteDatabase.insert signals failure by returning -1, which then becomes the item's id.
	 */
	protected static PlaylistItemDao insert(PlayerDatabase plDb, long playlistid, long songid, int artistid, int albumid, int length, int year, String title)
	{
		PlaylistItemDao pli = null;
		// Save to database
        try {
        	ContentValues values = new ContentValues();
			values.put("playlistid", playlistid);
			values.put("songid", songid);
			values.put("artistid", artistid);
			values.put("albumid", albumid);
			values.put("length", length);
			values.put("year", year);
			values.put("title", title);
			values.put("selected", 0);
			
			SQLiteDatabase db = plDb.getDatabase();
			long id = db.insert("plitems", null, values);
			pli = new PlaylistItemDao();
			
			pli.id = id;
			pli.playlistId = playlistid;
			pli.songId = songid;
			pli.artistId = artistid;
			pli.albumId = albumid;
			pli.length = length;
			pli.year = year;
			pli.title = title;
			pli.artistName = plDb.getArtistName(pli.artistId);
			pli.albumName = plDb.getAlbumName(pli.albumId);
		}
		catch (SQLiteException ex)
		{
			ex.printStackTrace();
		}
		return pli;
	}
	
	/**
	 * Appends every row to songList, grouped by playlist id, without clearing the list first;
	 * column indexes are looked up once before the loop.
	 */
	public static void loadAll(PlayerDatabase mdb, ArrayList<PlaylistItemDao> songList)
	{	
		SQLiteDatabase db = mdb.getDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM plitems ORDER BY playlistid", null);
		if (cursor != null)
		{
			int id = cursor.getColumnIndex("id");
			int playlistid = cursor.getColumnIndex("playlistid");
			int songid = cursor.getColumnIndex("songid");
			int selected = cursor.getColumnIndex("selected");
			int unsupported = cursor.getColumnIndex("unsupported");
			int artistid = cursor.getColumnIndex("artistid");
			int albumid = cursor.getColumnIndex("albumid");
			int length = cursor.getColumnIndex("length");
			int year = cursor.getColumnIndex("year");
			int title = cursor.getColumnIndex("title");
		    // An empty table closes the cursor and leaves songList unchanged.
		    if  (cursor.moveToFirst() == false){ // return if first record doesn't exists

		    	cursor.close();
		    	return;
		    }            
		    
		    do {
		    	
				PlaylistItemDao pli = new PlaylistItemDao();
				pli.id = cursor.getInt(id);
				pli.playlistId = cursor.getInt(playlistid);
				pli.title = cursor.getString(title);
				pli.songId = cursor.getInt(songid);
				pli.albumId = cursor.getInt(albumid);
				pli.artistId = cursor.getInt(artistid);
				pli.length = cursor.getInt(length);
				pli.year = cursor.getInt(year);
				pli.selected = (cursor.getInt(selected) != 0 ? true : false);
				pli.unsupported = (cursor.getInt(unsupported) != 0 ? true : false);
				// Names are resolved for each row from the ids just read.
				pli.artistName = mdb.getArtistName(pli.artistId);
				pli.albumName = mdb.getAlbumName(pli.albumId);
				songList.add(pli);
		    }while(cursor.moveToNext());
		    cursor.close();
		}
	}
	
}
