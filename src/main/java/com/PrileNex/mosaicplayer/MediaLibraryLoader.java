/*
 * Builds list entries (SongInfo) for a music browser from the device media store, together with
 * group tags kept in PlayerDatabase. Each loader appends entries of one kind (1 artist, 2 album, 3
 * file, 4 group) to a caller's list, and each entry gets a slash path that encodes where it sits
 * in the browse tree. Earliest date-added per artist and per album, track counts per album and
 * artist, and the folder list are cached lazily in fields. clearCaches drops them so the next call
 * queries again. Group-based loaders only keep media rows whose album, or artist and album, appear
 * in a tag's links.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Media;
import android.util.SparseArray;

import com.PrileNex.artworkprovider.ImageUtils;

import java.util.ArrayList;

public class MediaLibraryLoader 
{
    public ArrayList folderPaths = null; // paths to used folders
    public String commonPrefix = null; // common prefix of above folders

    private Context context;
	private PlayerDatabase catalog;
	/**
	 * Keyed by artist id and by album id: the earliest date_added over that id's music tracks,
	 * built on first lookup.
	 */
	private SparseArray artistDateAdded;
	private SparseArray albumDateAdded;
	public SparseArray albumArtists; // album -> SparseArray(artist -> Span(low = artist, high = track count))

	public MediaLibraryLoader(Context context, PlayerDatabase catalog) 
	{
		this.context = context;
		this.catalog = catalog;
	}

	/**
	 * commonPrefix is not reset here, but clearing folderPaths makes the next getCommonPrefix call
	 * recompute it.
	 */
	public void clearCaches()
	{
	    this.albumArtists = null;
	    this.artistDateAdded = null;
	    this.albumDateAdded = null;
        this.folderPaths = null;
	}

	/**
	 * Loads the whole map on first use, then answers from memory; an artist with no music track
	 * gives 0.
	 */
	private long getArtistDateAdded(int artistIndex)
	{
        if (this.artistDateAdded == null)
            loadArtistDateAdded();
        Long val = (Long)artistDateAdded.get(artistIndex);
        if (val == null)
            return 0;
        return val;
	}
	
	/**
	 * Scans every music track once and keeps the smallest date_added per artist, e.g. tracks added
	 * at 500 and 300 leave 300.
	 */
	protected void loadArtistDateAdded()
	{
	    this.artistDateAdded = new SparseArray();
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = { "artist_id", "date_added" };
        String selection = Media.IS_MUSIC + " != 0";
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, null);
        if (res != null) 
        {
            int idx1 = res.getColumnIndex("artist_id");
            int idxd = res.getColumnIndex("date_added");
            if (res.moveToFirst()) 
            {
                do 
                {
                    int artistIndex = res.getInt(idx1);
                    long dateAdded = res.getInt(idxd);
                    Long val = (Long)artistDateAdded.get(artistIndex);
                    if (val == null || val > dateAdded) // keep min date added
                        artistDateAdded.put(artistIndex, dateAdded);
                } while (res.moveToNext());
            }
            res.close();
        }
	}
	
	/**
	 * Appends one artist entry per media-store artist, sorted by name in locale order. The path is
	 * "/" plus the artist id; durationSec carries the album count and rank carries the track
	 * count.
	 */
	protected void loadArtists(ArrayList results) 
	{  
		String[] projection = {Artists._ID, Artists.ARTIST, Artists.NUMBER_OF_ALBUMS, Artists.NUMBER_OF_TRACKS};
        Uri uri = Artists.EXTERNAL_CONTENT_URI;
		String selection = null;
		String sortby = Artists.ARTIST + " COLLATE LOCALIZED ASC";
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, sortby);
        if (res != null) 
        {
            if (res.moveToFirst()) 
            {
                do 
                {
                	SongInfo song = new SongInfo();
                	results.add(song);
                	song.kind = 1; // artist
                	song.id = res.getInt(res.getColumnIndex(Artists._ID));
                	song.artistIndex = song.id;
                	song.path = "/" + Integer.toString(song.id);
                	song.artist = res.getString(res.getColumnIndex(Artists.ARTIST));
                	song.durationSec = res.getInt(res.getColumnIndex(Artists.NUMBER_OF_ALBUMS));
                	song.rank = res.getInt(res.getColumnIndex(Artists.NUMBER_OF_TRACKS));
                	song.modifiedTime = getArtistDateAdded(song.artistIndex);
                } while (res.moveToNext());
            }
            res.close();
        }
	}

	// load albums only in specific Groups
	protected void loadAlbums(int groupIndex, int subgroupIndex, ArrayList results)
	{
		AlbumTag grp = null;
		if (groupIndex != -1)
			grp = catalog.getAlbumTag(groupIndex);
		AlbumTag sub = null;
		if (subgroupIndex != -1)
			sub = catalog.getAlbumTag(subgroupIndex);
		String path = "/";
		if (groupIndex != -1)
			path = path + "g" + Integer.toString(groupIndex);
		if (subgroupIndex != -1)
			path = path + "s" + Integer.toString(subgroupIndex);
        String[] projection = {Albums._ID, Albums.ALBUM, Albums.NUMBER_OF_SONGS, "minyear"};
        Uri uri = Albums.EXTERNAL_CONTENT_URI;
        String sortby = Albums.ALBUM + " COLLATE LOCALIZED ASC";
        Cursor res = context.getContentResolver().query(uri, projection, null, null, sortby);
        if (res != null) 
        {
            int idx1 = res.getColumnIndex(Albums._ID);
            int idx2 = res.getColumnIndex(Albums.ALBUM);
            int idx3 = res.getColumnIndex(Albums.NUMBER_OF_SONGS);
            int idx5 = res.getColumnIndex("minyear");
            if (res.moveToFirst()) 
            {
            	int total = 0;
                do 
                {
                	int albumIndex = res.getInt(idx1);
                	// Pass 0 checks the group tag and pass 1 the subgroup tag; a tag that is
                	// absent is skipped.
                	for (int j = 0; j < 2; j++)
                	{
                		AlbumTag vc = grp;
                		if (j == 1) vc = sub;
                		if (vc == null)
                			continue;
                		int filesCount = vc.links.size();
                		for (int i = 0; i < filesCount; i++) 
                		{
	                		IndexRange item = (IndexRange)vc.links.get(i);
                			if (item.albumId == albumIndex) // found proper pair
                			{
                				SongInfo song = new SongInfo();
                				results.add(song);
				                song.kind = 2; // album
				                song.id = albumIndex;
			                	song.modifiedTime = getAlbumDateAdded(song.id);
				                song.albumIndex = albumIndex;
				                // The artist comes from the matching link, not from the media
				                // store, so the same album can appear under different artists.
				                song.artistIndex = item.artistId;
				                song.path = path + "/" + Integer.toString(albumIndex);
				                song.album = res.getString(idx2);
				                song.artist = this.getArtistName(song.artistIndex);
				                song.rank = res.getInt(idx3);
				                total += song.rank;
				                song.trackNumber = res.getInt(idx5); // store minyear here
                			}
               			}
                	}
                } while (res.moveToNext());
            }
            res.close();
        }
	}

	// based on albums index lists
	protected void loadTracksForGroups(int groupIndex, int subgroupIndex, ArrayList results) 
	{  
		AlbumTag grp = null;
		if (groupIndex != -1)
			grp = catalog.getAlbumTag(groupIndex);
		AlbumTag sub = null;
		if (subgroupIndex != -1)
			sub = catalog.getAlbumTag(subgroupIndex);

		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = {Media._ID, Media.ALBUM_ID, Media.ARTIST_ID, Media.ALBUM, Media.ARTIST, Media.TITLE, Media.DURATION, Media.YEAR, Media.DURATION, Media.TRACK, Media.DATA};
		String selection = Media.IS_MUSIC + " != 0";
		String sortby = Media._ID;
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, sortby);
        if (res != null) 
        {
            int idx = res.getColumnIndex(Media.DATA);
            int id1 = res.getColumnIndex(Media._ID);
            int idx1 = res.getColumnIndex(Media.ALBUM_ID);
            int idx2 = res.getColumnIndex(Media.ARTIST_ID);
            int idx3 = res.getColumnIndex(Media.ALBUM);
            int idx4 = res.getColumnIndex(Media.ARTIST);
            int idx5 = res.getColumnIndex(Media.TITLE);
            int idx6 = res.getColumnIndex(Media.DURATION);
            int idx7 = res.getColumnIndex(Media.YEAR);
            int idx8 = res.getColumnIndex(Media.TRACK);
            if (res.moveToFirst()) 
            {
                do 
                {
                	int id = res.getInt(id1);
               		int albumIndex = res.getInt(idx1);
               		int artistIndex = res.getInt(idx2);
               		String artist = res.getString(idx4);
               		String genre = res.getString(idx5);
               		String name = res.getString(idx);
               		String album = res.getString(idx3);
               		int year = res.getInt(idx7);
               		int trackNum = res.getInt(idx8);
               		int duration = res.getInt(idx6);
                	for (int j = 0; j < 2; j++)
                	{
                		AlbumTag vc = grp;
                		if (j == 1) vc = sub;
                		if (vc == null)
                			continue;
                		int filesCount = vc.links.size();
                		for (int i = 0; i < filesCount; i++) 
                		{
	                		IndexRange item = (IndexRange)vc.links.get(i);
                			if (item.artistId == artistIndex && item.albumId == albumIndex) // found proper pair
                			{
								SongInfo song = new SongInfo();
								results.add(song);
								// The file name is the part after the last slash; a path whose
								// only slash is at index 0 is kept whole.
								int slashSign = name.lastIndexOf('/');
								String fileName = name;
								if (slashSign > 0) {
									fileName = fileName.substring(slashSign+1);
								}
								song.selected = false;
								song.kind = 3; // file
								song.name = fileName;
								song.path = name;
				                song.id = id;
				                song.artistIndex = artistIndex;
				                song.albumIndex = albumIndex;
				                song.artist = artist;
				                song.album = album;
				                song.genre = genre;
				                song.trackNumber = year;
				                song.year = trackNum;
				                song.playCount = duration;
                			}
               			}
                	}
                } while (res.moveToNext());
            }
            res.close();
        }
	}
	
	/**
	 * Appends one entry per tag of the given type, with path "/g" plus the tag id and durationSec
	 * holding its link count. For type 0, tags of type 1 are merged in by equal name.
	 */
	protected void loadGroups(int tagType, ArrayList results)
	{  
    	ArrayList childs = catalog.getAlbumTagsOfType(tagType);
    	int filesCount = childs.size();
    	for (int i = 0; i < filesCount; i++) 
    	{
    		AlbumTag tag = (AlbumTag)childs.get(i);
        	SongInfo song = new SongInfo();
        	results.add(song);
        	song.kind = 4; // group
        	song.id = tag.id;
        	song.path = "/g" + Integer.toString(song.id);
        	song.name = tag.name;
        	song.durationSec = tag.links.size();
    	}
    	// Example: group "Rock" (id 3, 4 links) and subgroup "Rock" (id 7, 2 links) become one
    	// entry with path "/g3s7" and durationSec 6. A subgroup with no matching name is added as
    	// "/s7". Because the search also covers entries added from earlier subgroups, two
    	// same-named subgroups merge as well.
    	if (tagType == 0)
    	{
    		// load subgroups and merge with groups
    		ArrayList subs = catalog.getAlbumTagsOfType(1);
        	int subsCount = subs.size();
        	for (int i = 0; i < subsCount; i++) 
        	{
        		AlbumTag subtag =(AlbumTag)subs.get(i);
        		boolean found = false;
        		SongInfo song = null;
            	int songsCount = results.size();
            	for (int j = 0; j < songsCount; j++)
            	{
            		song = (SongInfo)results.get(j);
            		if (song.kind == 4 && song.name.equals(subtag.name)) // found existing
            		{
            			found = true;
            			break;
            		}
            	}
            	if (!found)
            	{
            		song = new SongInfo();
                	results.add(song);
                	song.kind = 4;
                	song.id = subtag.id;
                	song.path = "/s" + Integer.toString(song.id);
                	song.name = subtag.name;
                	song.durationSec = subtag.links.size();
            	}
            	else
            	{
            		song.durationSec = song.durationSec + subtag.links.size(); // how many albums in Group
            		song.path = song.path + "s" + Integer.toString(subtag.id);
            	}
        	}
    	}
	}
	
	/**
	 * -1 stands for the "all artists" row and is never sent to the catalog.
	 */
	protected String getArtistName(int index)
	{
		if (index == -1)
			return "All artists";
		return catalog.getArtistName(index);
	}

	/**
	 * -1 maps to the localized "all songs" label instead of a catalog lookup.
	 */
	protected String getAlbumName(int index)
	{
		if (index == -1)
			return context.getResources().getString(R.string.all_songs);
		return catalog.getAlbumName(index);
	}
	
    // file path of the track with given id, null if not found
    public static String getTrackPath(Context context, long trackIndex) 
    {  
    	if (trackIndex < 0)
    		return null;
    	String path = null;
		String[] projection = {Media._ID, Media.DATA};
		String selection = Media._ID + " = " + Long.toString(trackIndex);
		try {
	        Cursor res = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, projection, selection, null, null);
	        if (res != null) 
	        {
	            if (res.moveToFirst()) 
	            {
	            	int idx = res.getColumnIndex(Media.DATA);
	               	path = res.getString(idx);
	            }
	            res.close();
	        }
        } catch (SQLiteException ex) {}
		return path;
    }

	/**
	 * Appends every music track, optionally narrowed to one artist and/or one album; -1 leaves
	 * that filter off. Rows come in media id order. modifiedTime is taken from the track's
	 * date_added and sizeKb from the rating stored in the catalog for that id.
	 */
	public void loadTracks(int artistIndex, int albumIndex, ArrayList results) 
	{  
		String selection = Media.IS_MUSIC + " != 0";
		if (artistIndex != -1)
			selection = selection + " AND " + Media.ARTIST_ID + "=" + Integer.toString(artistIndex);
		if (albumIndex != -1)
			selection = selection + " AND " + Media.ALBUM_ID + "=" + Integer.toString(albumIndex);
        Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = {Media._ID, Media.ALBUM_ID, Media.ARTIST_ID, Media.ALBUM, Media.ARTIST, Media.TITLE, Media.DURATION, Media.YEAR, Media.DATE_ADDED, Media.TRACK, Media.DATA};
		String sortby = Media._ID;
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, sortby);
        if (res != null) 
        {
            int idx = res.getColumnIndex(Media.DATA);
            int id1 = res.getColumnIndex(Media._ID);
            int idx1 = res.getColumnIndex(Media.ALBUM_ID);
            int idx2 = res.getColumnIndex(Media.ARTIST_ID);
            int idx3 = res.getColumnIndex(Media.ALBUM);
            int idx4 = res.getColumnIndex(Media.ARTIST);
            int idx5 = res.getColumnIndex(Media.TITLE);
            int idx6 = res.getColumnIndex(Media.DURATION);
            int idx7 = res.getColumnIndex(Media.YEAR);
            int idx8 = res.getColumnIndex(Media.TRACK);
            int idx9 = res.getColumnIndex(Media.DATE_ADDED);
            
            if (res.moveToFirst()) 
            {
                do 
                {
                	int id = res.getInt(id1);
                	int albumIndexLocal = res.getInt(idx1);
                	int artistIndexLocal = res.getInt(idx2);
                	int trackNumber = res.getInt(idx8);
               		String artist = res.getString(idx4);
               		String album = res.getString(idx3);
               		String genre = res.getString(idx5);
               		Long dateAdded = res.getLong(idx9);
               		String name = res.getString(idx);
               		int year = res.getInt(idx7);
               		int duration = res.getInt(idx6);
					int slashSign = name.lastIndexOf('/');
					String fileName = name;
					if (slashSign > 0) {
						fileName = fileName.substring(slashSign+1);
					}
					SongInfo song = new SongInfo();
					song.selected = false;
					song.kind = 3; // file
					song.name = fileName;
					song.path = name;
	                song.id = id;
	                song.artistIndex = artistIndexLocal;
	                song.albumIndex = albumIndexLocal;
	                song.artist = artist;
	                song.album = album;
	                song.genre = genre;
	                song.trackNumber = year;
	                song.year = trackNumber;
	                song.playCount = duration;
	                song.modifiedTime = dateAdded;
	                song.sizeKb = catalog.getRating(id);
					results.add(song);
                } while (res.moveToNext());
            }
            res.close();
        }
	}
	
	// search by partial path
	public static void findTracksByPath(Context context, int artistIndex, int albumIndex, String partial_path, ArrayList results) 
	{  
		String selection = Media.IS_MUSIC + " != 0";
		if (artistIndex != -1)
			selection = selection + " AND " + Media.ARTIST_ID + "=" + Integer.toString(artistIndex);
		if (albumIndex != -1)
			selection = selection + " AND " + Media.ALBUM_ID + "=" + Integer.toString(albumIndex);
		String[] selectionArgs = null;
		if (partial_path != null) {
			selection = selection + " AND " + Media.DATA + " LIKE ?";
			selectionArgs = new String[] { partial_path + "%" };
		}
        Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = {Media._ID, Media.DATA};
		String sortby = Media._ID;
        Cursor res = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortby);
        if (res != null) 
        {
            int idx = res.getColumnIndex(Media.DATA);
            int id1 = res.getColumnIndex(Media._ID);
            if (res.moveToFirst()) 
            {
                do 
                {
                	int id = res.getInt(id1);
                	String name = res.getString(idx);
					SongInfo song = new SongInfo();
					song.path = name;
	                song.id = id;
					results.add(song);
                } while (res.moveToNext());
            }
            res.close();
        }
	}

	/**
	 * Works like getArtistDateAdded, keyed by album id; an unknown id gives 0.
	 */
	private long getAlbumDateAdded(int albumIndex)
	{
        if (this.albumDateAdded == null)
            loadAlbumDateAdded();
        Long val = (Long)albumDateAdded.get(albumIndex);
        if (val == null)
            return 0;
        return val;
	}
	
	/**
	 * Same scan as loadArtistDateAdded, keeping the earliest date_added per album id.
	 */
	protected void loadAlbumDateAdded()
	{
	    this.albumDateAdded = new SparseArray();
        Uri uri = Media.EXTERNAL_CONTENT_URI;
        String[] projection = { "album_id", "date_added" };
        String selection = Media.IS_MUSIC + " != 0";
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, null);
        if (res != null) 
        {
            int idx1 = res.getColumnIndex("album_id");
            int idxd = res.getColumnIndex("date_added");
            if (res.moveToFirst()) 
            {
                do 
                {
                    int albumIndex = res.getInt(idx1);
                    long dateAdded = res.getInt(idxd);
                    Long val = (Long)albumDateAdded.get(albumIndex);
                    if (val == null || val > dateAdded) // keep min date added
                        albumDateAdded.put(albumIndex, dateAdded);
                } while (res.moveToNext());
            }
            res.close();
        }
	}

	/**
	 * Built only once until clearCaches runs. Each music track adds one to high in the Span for
	 * its (album, artist) pair. Example: album 12 with three tracks by artist 5 and one by artist
	 * 8 gives entries 5 (high 3) and 8 (high 1) under key 12.
	 */
	protected void loadAlbumArtistStats() {
		if (this.albumArtists == null) {
			this.albumArtists = new SparseArray();
			Uri uri = Media.EXTERNAL_CONTENT_URI;
			String[] projection = {Media._ID, Media.ALBUM_ID, Media.ARTIST_ID};
	        String sortby = Media.ALBUM_ID;
			String selection = Media.IS_MUSIC + " != 0";
	        Cursor res = context.getContentResolver().query(uri, projection, selection, null, sortby);
	        if (res != null) 
	        {
	            int idx1 = res.getColumnIndex(Media.ALBUM_ID);
	            int idx2 = res.getColumnIndex(Media.ARTIST_ID);
	            if (res.moveToFirst()) 
	            {
	                do 
	                {
	               		int albumIndex = res.getInt(idx1);
	               		int artistIndex = res.getInt(idx2);
	               		SparseArray artistsList = (SparseArray)this.albumArtists.get(albumIndex);
	               		if (artistsList == null) {
	               			artistsList = new SparseArray();
	               			albumArtists.put(albumIndex, artistsList);
	               		}
	               		Span record = (Span)artistsList.get(artistIndex);
	               		if (record == null) {
	               			record = new Span();
	               			record.low = artistIndex;
	               			artistsList.put(artistIndex, record);
	               		}
	               		record.high++;
	                } while (res.moveToNext());
	            }
	            res.close();
	        }
		}
	}
	
	// load albums only by specific artist 
	// load all albums for artistIndex == -1 !
	protected void loadAlbumsOfArtist(int artistIndex, ArrayList results)
	{  
     	loadAlbumArtistStats();
        String[] projection = {Albums._ID, Albums.ALBUM, "minyear", Albums.NUMBER_OF_SONGS};
        Uri uri = Albums.EXTERNAL_CONTENT_URI;
        String sortby = Albums.ALBUM + " COLLATE LOCALIZED ASC";
        Cursor res = context.getContentResolver().query(uri, projection, null, null, sortby);
        if (res != null) 
        {
            int idx1 = res.getColumnIndex(Albums._ID);
            int idx2 = res.getColumnIndex(Albums.ALBUM);
            int idx3 = res.getColumnIndex("minyear");
            int idxY = res.getColumnIndex(Albums.NUMBER_OF_SONGS);
            if (res.moveToFirst()) 
            {
                do 
                {
               		// continue inside this do-while still goes through moveToNext, so skipped rows
               		// do not stall the loop.
               		SparseArray artistsList = (SparseArray)this.albumArtists.get(res.getInt(idx1));
               		if (artistsList == null)
               			continue;
               		Span record = null;
               		if (artistIndex != -1) { // search album specific to given artist only
	               		record = (Span)artistsList.get(artistIndex);
	               		if (record == null)
	               			continue;
               		}
   					SongInfo song = new SongInfo();
   					results.add(song);
					song.kind = 2; // album
					song.id = res.getInt(idx1);
					song.modifiedTime = getAlbumDateAdded(song.id);
					song.albumIndex = song.id;
					song.album = res.getString(idx2);
					song.trackNumber = res.getInt(idx3); // store minyear here!
					
	               	// With one artist, rank is that artist's track count on the album. With all
	               	// artists, rank is the album's total track count, and an album with more than
	               	// one artist is shown as "VA" with artistIndex -1.
	               	if (artistIndex != -1) {
	               		song.artistIndex = artistIndex;
	               		song.path = "/" + Integer.toString(artistIndex) + "/" + Integer.toString(song.id);
	               		song.artist = this.getArtistName(song.artistIndex);
	               		song.rank = record.high; // how many tracks of selected artist here
	               	} else {
						song.path = "/" + Integer.toString(song.id);
						if (artistsList.size() > 1) {
							song.artist = "VA";
							song.artistIndex = -1;
						} else {
							song.artistIndex = artistsList.keyAt(0);
		               		song.artist = this.getArtistName(song.artistIndex);
	               		}
		               	song.rank = res.getInt(idxY);
	               	}
                } while (res.moveToNext());
            }
            res.close();

        	int count = results.size();
        	// count is taken before the insert, so durationSec holds the real album count. The
        	// prepended entry has id -1, and its rank sums this artist's tracks over every album
        	// in albumArtists. Its date lookup uses key -1, which gives 0 when no album has that
        	// id.
        	if (artistIndex >= 0 && count > 1) { // prepend 'All Albums' item !
				SongInfo song = new SongInfo();
				results.add(0, song);
				song.kind = 2; // album
				song.id = -1;
            	if (artistIndex != -1) {
            		song.path = "/" + Integer.toString(artistIndex) + "/" + Integer.toString(song.id);
            	} else {
            		song.path = "/" + Integer.toString(song.id);
           		}
				song.artistIndex = artistIndex;
				song.albumIndex = -1;
				int total = 0; // how many tracklist of selected artist here
	        	int filesCount = this.albumArtists.size();
	        	for (int i = 0; i < filesCount; i++) {
	               	SparseArray artistsList = (SparseArray)this.albumArtists.valueAt(i);
		           	if (artistsList == null)
		           		continue;
		           	Span record = (Span)artistsList.get(artistIndex);
		           	if (record == null)
		           		continue;
		           	total += record.high;
	        	}
            	song.modifiedTime = getAlbumDateAdded(song.albumIndex);
            	song.rank = total; // how many tracklist of selected artist here
            	song.durationSec = count; // how many albums of selected artist here
            }
        }
	}

	// get folder prefix common to all tracks in library
	public String getCommonPrefix() {
		if (this.folderPaths != null)
			return this.commonPrefix;
		this.folderPaths = new ArrayList();
		Uri uri = Media.EXTERNAL_CONTENT_URI;
		String[] projection = {Media._ID, Media.ALBUM_ID, Media.ARTIST_ID, Media.ALBUM, Media.ARTIST, Media.TITLE, Media.DURATION, Media.YEAR, Media.DATA};
		String selection = Media.IS_MUSIC + " != 0";
		String sortby = Media._ID;
        Cursor res = context.getContentResolver().query(uri, projection, selection, null, sortby);
        if (res != null) 
        {
            int idx = res.getColumnIndex(Media.DATA);
            if (res.moveToFirst()) 
            {
                do 
                {
               		String name = res.getString(idx);
               		if (ImageUtils.isNotEmpty(name)) {
	            		int slashSign = name.lastIndexOf('/');
	            		if (slashSign > 0) {
	            			name = name.substring(0, slashSign);
	            		}
	            		// contains is a linear search, so collecting folders costs O(folders) per
	            		// track; it keeps the list free of duplicates.
	            		if (!folderPaths.contains(name)) {
		            		this.folderPaths.add(name);
	            		}
               		}
               } while (res.moveToNext());
            }
            res.close();
            String shortPath = "";
            String rootPath = "";
            int pos = -1;
            int separatorCount = 1;
        	this.commonPrefix = "";
        	// Example: folders "/storage/music/a" and "/storage/music/b". Level 1 gives "" for
        	// both, level 2 gives "/storage", level 3 gives "/storage/music", and level 4 differs
        	// ("/storage/music/a" vs "/storage/music/b"), so pos becomes -1. The loop stops with
        	// "/storage/music". With one folder, the prefix grows to that whole folder. With no
        	// folders, pos stays -1 and the prefix stays "".
        	do {
	        	for (int i=0; i < folderPaths.size(); i++)
	        	{
	        		shortPath = (String)folderPaths.get(i);
	        		pos = findSeparatorIndex(shortPath, separatorCount);
	        		if (pos == -1) {
	        			break;
	        		}
	        		shortPath = shortPath.substring(0, pos);
	        		if (i == 0) {
	        			rootPath = shortPath;
	        			continue;
	        		}
	        		if (!rootPath.equals(shortPath))
	        		{
	        			pos = -1;
	        			break;
	        		}
	        	}
	        	if (pos != -1) {
	        		this.commonPrefix = shortPath; // store current common prefix
	        	}
        		separatorCount++;
        	} while (pos != -1);
        }
        return this.commonPrefix;
	}
	
	/**
	 * Returns the index of the occurrence-th slash, counting from 1. A slash is added to the end
	 * first, so the last path component also ends at a separator. Example: "/a/b" with occurrence
	 * 3 becomes "/a/b/" and gives 4; an empty string or too few slashes give -1.
	 */
	private int findSeparatorIndex(String text, int occurence) {
		int count = 0, idx = 0;
		int length = text.length();
		if (length == 0) {
			return -1;
		}
		if (text.charAt(length-1) != '/') {
			text = text + "/";
			length++;
		}
		for (idx = 0; idx < length; idx++) {
		    if (text.charAt(idx) == '/') {
		    	count++;
		    	if (count == occurence) {
		    		return idx; // position of that separator
		    	}
		    }
		}
		return -1;
	}
	
}
