/*
 * Mirrors a SQLite file, artwork.db in the given directory, in memory: artists, albums, a
 * blacklist of provider/artist/album keys and a disabled list of artist/album keys. The
 * constructor creates the tables if needed and loads every row. Lookups then use sorted lists
 * searched with the two comparators, or SparseArrays keyed by row id. Writes change the in-memory
 * copy and the table together. Public methods guard shared state with one lock object, and the
 * reusable search keys are only touched under it. Artists load before albums because each album
 * takes its artist name from artistsById.
 */
package com.PrileNex.artworkprovider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ArtworkDatabase {
    /**
     * Holds ArtworkKey entries loaded from and written to the blacklist table.
     */
    private ArrayList blacklist;
    private ArrayList disabledList;
    private final String artistTable = "artist";
    private final String albumTable = "album";
    private final String blacklistTable = "blacklist";
    private final String disabledTable = "disabled";
    private final String idColumn = "id";
    private final String providerColumn = "provider";
    private final String artistIdColumn = "artistid";
    private final String artistColumn = "artist";
    private final String albumColumn = "album";
    private final String defaultFileColumn = "defaultfile";
    /**
     * Id-keyed maps of the same objects the sorted lists hold; both must be updated together.
     */
    private SparseArray artistsById;
    private SparseArray albumsById;
    /**
     * Kept sorted by artistComparator (and albums by albumComparator) so Collections.binarySearch
     * finds entries and insertion points.
     */
    private ArrayList artists;
    private ArrayList albums;
    /**
     * Guards the lists, the maps, the reusable search keys and the database handle.
     */
    private Object lock;
    private SQLiteDatabase database;
    /**
     * Reused probe objects for binary search; they are mutated on every lookup, so they are only
     * used while holding lock.
     */
    private AlbumEntry artistKey;
    private ArtworkRecord albumKey;
    private File directory;
    Comparator artistComparator;
    Comparator albumComparator;

    public ArtworkDatabase(File directory) {
        lock = new Object();
        artistKey = new AlbumEntry();
        albumKey = new ArtworkRecord();
        // The comparators must exist before initDatabase, which sorts the loaded lists with them.
        artistComparator = new NameComparator(this);
        albumComparator = new KeyComparator(this);
        this.directory = directory;
        initDatabase();
    }

    protected void close() {
        synchronized (lock) {
            database.close();
        }
    }

    private void initDatabase() {
        blacklist = new ArrayList();
        disabledList = new ArrayList();
        artistsById = new SparseArray();
        albumsById = new SparseArray();
        artists = new ArrayList();
        albums = new ArrayList();

        // Opens the existing file or creates it; the CREATE TABLE IF NOT EXISTS statements below
        // then keep stored rows across restarts.
        database = SQLiteDatabase.openOrCreateDatabase(new File(directory, "artwork.db"), null);

        database.execSQL("CREATE TABLE IF NOT EXISTS " + artistTable + "(" + "id INTEGER PRIMARY KEY,"
                + "defaultfile TEXT," + "artist TEXT NOT NULL" + ");");

        database.execSQL("CREATE TABLE IF NOT EXISTS " + albumTable + "(" + "id INTEGER PRIMARY KEY,"
                + "artistid INTEGER NOT NULL," + "defaultfile TEXT," + "album TEXT NOT NULL" + ");");

        database.execSQL("CREATE TABLE IF NOT EXISTS " + blacklistTable + "(" + "id INTEGER PRIMARY KEY,"
                + "provider TEXT NOT NULL," + "artist TEXT NOT NULL," + "album TEXT" + ");");

        database.execSQL("CREATE TABLE IF NOT EXISTS " + disabledTable + "(" + "id INTEGER PRIMARY KEY,"
                + "artist TEXT NOT NULL," + "album TEXT" + ");");

        // Column indexes are looked up once per cursor, then every row is copied into an entry in
        // both the list and the id map.
        Cursor cursor = database.rawQuery("SELECT * FROM " + artistTable, null);
        if (cursor != null) {
            int id = cursor.getColumnIndex("id");
            int artistColumn = cursor.getColumnIndex("artist");
            int defaultColumn = cursor.getColumnIndex("defaultfile");
            if (cursor.moveToFirst())
                do {
                    AlbumEntry artist = new AlbumEntry();
                    artist.id = cursor.getInt(id);
                    artist.name = cursor.getString(artistColumn);
                    artist.defaultFile = cursor.getString(defaultColumn);
                    artists.add(artist);
                    artistsById.put(artist.id, artist);
                } while (cursor.moveToNext());
            cursor.close();
        }
        // Rows come back in table order, so the list is sorted once here to make later binary
        // searches valid.
        Collections.sort(artists, artistComparator);

        cursor = database.rawQuery("SELECT * FROM " + albumTable, null);
        if (cursor != null) {
            int id = cursor.getColumnIndex("id");
            int artistIdColumn = cursor.getColumnIndex("artistid");
            int albumColumn = cursor.getColumnIndex("album");
            int defaultColumn = cursor.getColumnIndex("defaultfile");
            if (cursor.moveToFirst())
                do {
                    ArtworkRecord album = new ArtworkRecord();
                    album.id = cursor.getInt(id);
                    album.artistId = cursor.getInt(artistIdColumn);
                    album.album = cursor.getString(albumColumn);
                    // Fills the album's artist name from the artist already loaded under its
                    // artistid, which is why the artist table is read first.
                    album.artist = ((AlbumEntry) artistsById.get(album.artistId)).name;
                    album.defaultFile = cursor.getString(defaultColumn);
                    albums.add(album);
                    albumsById.put(album.id, album);
                } while (cursor.moveToNext());
            cursor.close();
        }
        // Albums are sorted with albumComparator, which compares entries using the artist name
        // filled in above.
        Collections.sort(albums, albumComparator);

        cursor = database.rawQuery("SELECT * FROM " + blacklistTable, null);
        if (cursor != null) {
            int provider = cursor.getColumnIndex("provider");
            int album = cursor.getColumnIndex("album");
            int artist = cursor.getColumnIndex("artist");
            if (cursor.moveToFirst())
                do {
                    ArtworkKey key = new ArtworkKey();
                    key.provider = cursor.getString(provider);
                    key.artist = cursor.getString(artist);
                    key.album = cursor.getString(album);
                    blacklist.add(key);
                } while (cursor.moveToNext());
            cursor.close();
        }

        cursor = database.rawQuery("SELECT * FROM " + disabledTable, null);
        if (cursor != null) {
            int album = cursor.getColumnIndex("album");
            int artist = cursor.getColumnIndex("artist");
            if (cursor.moveToFirst())
                do {
                    // The provider field stays null.
                    ArtworkKey key = new ArtworkKey();
                    key.artist = cursor.getString(artist);
                    key.album = cursor.getString(album);
                    disabledList.add(key);
                } while (cursor.moveToNext());
            cursor.close();
        }
    }

    /**
     * Returns null rather than an empty array when nothing is blacklisted. Otherwise it copies the
     * entries into a new array, so the caller does not hold the list, though the keys are the same
     * objects.
     */
    public ArtworkKey[] getBlacklist() {
        synchronized (lock) {
            if (blacklist.size() == 0) {
                return null;
            }
            ArtworkKey[] keys = new ArtworkKey[blacklist.size()];
            for (int i = 0; i < blacklist.size(); i++) {
                keys[i] = (ArtworkKey) blacklist.get(i);
            }
            return keys;
        }
    }

    /**
     * Lookup only: returns -1 for an unknown name or one rejected by ImageUtils.isNotEmpty, and
     * never inserts.
     */
    public int getArtistId(String artist) {
        return resolveArtistId(artist, false);
    }

    /**
     * Caller must hold lock, because this writes artistKey and may change artists, artistsById and
     * the table. A miss returns -(insertion point) - 1; for example, if the new name belongs at
     * position 3, binarySearch gives -4, index++ makes it -3, and the entry is added at -index =
     * 3. A new artist gets the row id from the insert and a null defaultFile.
     */
    private AlbumEntry findOrInsertArtist(String artist, boolean insert) {
        artistKey.id = -1;
        artistKey.name = artist;
        int index = Collections.binarySearch(artists, artistKey, artistComparator);
        AlbumEntry result;
        if (index >= 0) {
            result = (AlbumEntry) artists.get(index);
        } else if (!insert) {
            result = null;
        } else {
            index++;
            AlbumEntry entry = new AlbumEntry();
            ContentValues values = new ContentValues();
            values.put("artist", artist);
            entry.id = (int) database.insertOrThrow("artist", null, values);
            entry.name = artist;
            artists.add(-index, entry);
            artistsById.put(entry.id, entry);
            result = entry;
        }
        return result;
    }

    /**
     * Names rejected by ImageUtils.isNotEmpty return -1 before the lock is taken. Otherwise the id
     * of the found or newly inserted artist is returned, or -1 when it is missing and insert is
     * false.
     */
    protected int resolveArtistId(String artist, boolean insert) {
        int id = -1;
        if (!ImageUtils.isNotEmpty(artist)) {
            return id;
        }

        synchronized (lock) {
            AlbumEntry entry = findOrInsertArtist(artist, insert);
            if (entry != null) {
                id = entry.id;
            }
        }
        return id;
    }

    /**
     * Only the album name is checked for emptiness here; the artist name is passed through as
     * given.
     */
    public int getAlbumId(String albumArtist, String album) {
        return (ImageUtils.isNotEmpty(album)) ? resolveAlbumId(albumArtist, album, false) : -1;
    }

    /**
     * Finds an album by artist and album name with albumComparator. When it is missing and
     * allowCreate is true, the artist is found or created first, so a new album always has a valid
     * artistid. The album row is then inserted and the record is placed at its sorted position.
     * Example: binarySearch returning -6 gives -(index + 1) = 5. Returns -1 when the album is
     * missing and allowCreate is false.
     */
    public int resolveAlbumId(String albumArtist, String album, boolean allowCreate) {
        ArtworkRecord record = null;
        synchronized (lock) {
            albumKey.id = -1;
            albumKey.artist = albumArtist;
            albumKey.album = album;
            int index = Collections.binarySearch(albums, albumKey, albumComparator);
            if (index >= 0) {
                record = (ArtworkRecord) albums.get(index);
            } else {
                if (allowCreate) {
                    AlbumEntry entry = findOrInsertArtist(albumArtist, true);
                    record = new ArtworkRecord();
                    ContentValues values = new ContentValues();
                    values.put("artistid", Integer.valueOf(entry.id));
                    values.put("album", album);
                    record.id = (int) database.insertOrThrow("album", null, values);

                    record.artistId = entry.id;
                    record.artist = entry.name;
                    record.album = album;
                    albums.add(-(index + 1), record);
                    albumsById.put(record.id, record);
                }
            }
        }
        return (record != null) ? record.id : -1;
    }

    /**
     * Negative ids return null without taking the lock; other ids return null when no album has
     * that id.
     */
    public ArtworkRecord getAlbum(int id) {
        ArtworkRecord result = null;
        if (id >= 0) {
            synchronized (lock) {
                result = (ArtworkRecord) albumsById.get(id);
            }
        }
        return result;
    }

    public AlbumEntry getArtist(int id) {
        AlbumEntry result = null;
        if (id >= 0) {
            synchronized (lock) {
                result = (AlbumEntry) artistsById.get(id);
            }
        }
        return result;
    }

    /**
     * Throws ArtworkException for an unknown id. The file is stored only when none is set yet or
     * overwrite is true, and then it is written to memory and to the table row together. With
     * overwrite, a null file clears an existing default.
     */
    public void setAlbumDefaultFile(int id, String file, boolean overwrite) {
        synchronized (lock) {
            ArtworkRecord album = (ArtworkRecord) albumsById.get(id);
            if (album == null) {
                throw new ArtworkException("album ID" + id + " not found");
            }
            if ((album.defaultFile == null) || overwrite) {
                album.defaultFile = file;

                ContentValues values = new ContentValues();
                values.put(defaultFileColumn, file);
                database.update(albumTable, values, "id=" + Integer.toString(id), null);
            }
        }
    }

    public void setArtistDefaultFile(int id, String file, boolean overwrite) {
        synchronized (lock) {
            AlbumEntry artist = (AlbumEntry) artistsById.get(id);
            if (artist == null) {
                throw new ArtworkException("artist ID" + id + " not found");
            }
            if ((artist.defaultFile == null) || overwrite) {
                artist.defaultFile = file;

                ContentValues values = new ContentValues();
                values.put(defaultFileColumn, file);
                database.update(artistTable, values, "id=" + Integer.toString(id), null);
            }
        }
    }

    /**
     * Unknown ids report false rather than throwing, unlike the setters.
     */
    public boolean hasAlbumDefaultFile(int id) {
        synchronized (lock) {
            ArtworkRecord album = (ArtworkRecord) albumsById.get(id);
            return (album == null) ? false : (album.defaultFile != null);
        }
    }

    public boolean hasArtistDefaultFile(int id) {
        synchronized (lock) {
            AlbumEntry artist = (AlbumEntry) artistsById.get(id);
            return (artist == null) ? false : (artist.defaultFile != null);
        }
    }

    /**
     * Skips the insert when an entry already has the exact same provider and, by
     * ImageUtils.equalsIgnoreCase, the same artist and album. In that case neither the list nor
     * the table changes.
     */
    public void addBlacklist(String provider, String artist, String album) {
        synchronized (lock) {
            for (int i = 0; i < blacklist.size(); i++) {
                ArtworkKey key = (ArtworkKey) blacklist.get(i);
                if (key.provider.equals(provider)) {
                    if (ImageUtils.equalsIgnoreCase(key.artist, artist)) {
                        if (ImageUtils.equalsIgnoreCase(key.album, album)) {
                            return;
                        }
                    }
                }
            }
            ArtworkKey key = new ArtworkKey();
            key.provider = provider;
            key.artist = artist;
            key.album = album;
            blacklist.add(key);

            ContentValues values = new ContentValues();
            values.put("provider", provider);
            values.put("artist", artist);
            values.put("album", album);

            database.insert(blacklistTable, null, values);
        }
    }

    public void removeBlacklist(String artist, String album) {
        synchronized (lock) {
            // Matches on artist and album only, whatever the provider. Every match is removed, and
            // its row is found by the names it was stored with, which may differ in case.
            for (int i = blacklist.size(); i > 0; i--) {
                ArtworkKey key = (ArtworkKey) blacklist.get(i - 1);

                if (ImageUtils.equalsIgnoreCase(key.artist, artist)) {
                    if (ImageUtils.equalsIgnoreCase(key.album, album)) {
                        blacklist.remove(i - 1);
                        // SQL album=? never matches a NULL column, so a null album needs the IS
                        // NULL form.
                        if (album == null) {
                            database.delete(blacklistTable, "artist=? AND album IS NULL", new String[]{key.artist});
                        } else {
                            database.delete(blacklistTable, "artist=? AND album=?", new String[]{key.artist, key.album});
                        }
                    }
                }
            }
        }
    }

    /**
     * Caller must hold lock. Linear scan that returns the first entry matching both names by
     * ImageUtils.equalsIgnoreCase, or null.
     */
    private ArtworkKey findDisabled(String artist, String album) {
        for (int i = 0; i < disabledList.size(); i++) {
            ArtworkKey key = (ArtworkKey) disabledList.get(i);
            if (ImageUtils.equalsIgnoreCase(key.artist, artist)) {
                if (ImageUtils.equalsIgnoreCase(key.album, album)) {
                    return key;
                }
            }
        }
        return null;
    }

    public boolean isDisabled(String artist, String album) {
        boolean result;
        synchronized (lock) {
            result = (findDisabled(artist, album) != null);
        }
        return result;
    }

    /**
     * Adds nothing when a matching entry exists, so repeated calls with names that differ only in
     * case store one row.
     */
    public void addDisabled(String artist, String album) {
        synchronized (lock) {
            ArtworkKey disableKey = findDisabled(artist, album);
            if (disableKey == null) {
                disableKey = new ArtworkKey();
                disableKey.provider = null;
                disableKey.artist = artist;
                disableKey.album = album;
                disabledList.add(disableKey);

                ContentValues values = new ContentValues();
                values.put("artist", artist);
                values.put("album", album);
                database.insert(disabledTable, null, values);
            }
        }
    }

    /**
     * Only the first matching entry is removed from the list.
     */
    public void removeDisabled(String artist, String album) {
        synchronized (lock) {
            ArtworkKey disableKey = findDisabled(artist, album);
            if (disableKey != null) {
                disabledList.remove(disableKey);

                // The row is found by the names it was stored with, which may differ in case.
                if (album == null) {
                    database.delete(disabledTable, "artist=? AND album IS NULL", new String[]{disableKey.artist});
                } else {
                    database.delete(disabledTable, "artist=? AND album=?", new String[]{disableKey.artist, disableKey.album});
                }
            }
        }
    }
}
