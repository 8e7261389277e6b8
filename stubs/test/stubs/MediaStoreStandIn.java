/*
 * Answers MediaStore audio queries from its own in-memory SQLite database filled from the
 * Catalogue, not from a scan of storage. Unlike the platform media provider, the track files it
 * writes hold only the title's bytes rather than playable audio, so playback durations reach
 * ShadowMediaPlayer through addMediaInfo instead of from the files themselves.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's media store, for tests under Robolectric: a ContentProvider for the "media"
 * authority answering the MediaStore.Audio URIs media, media/ID, albums, albums/ID, artists,
 * artists/ID, artists/ID/albums, genres, genres/ID and genres/ID/members (any volume name) from
 * its own in-memory SQLite tables, with projection, selection, arguments and sort order passed
 * through. It deletes tracks (media, media/ID) when asked. install() fills it from the Catalogue:
 * each track becomes a small real file Music/ARTIST/ALBUM/NN TITLE.mp3 under the external storage
 * directory, and ShadowMediaPlayer learns its duration for its content URI and its path.
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] PATHS = {"media", "media/#", "albums", "albums/#", "artists", "artists/#",
            "artists/#/albums", "genres", "genres/#", "genres/#/members"};
    /** For each of PATHS: the table or view that answers it, and the column the ID selects. */
    private static final String[][] TARGETS = {{"media", null}, {"media", "_id"}, {"album_info", null},
            {"album_info", "_id"}, {"artist_info", null}, {"artist_info", "_id"}, {"album_info", "artist_id"},
            {"genres", null}, {"genres", "_id"}, {"members", "genre_id"}};
    private static final String[] SCHEMA = {
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, artist_id INTEGER)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT)",
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, artist_id INTEGER,"
                    + " album_id INTEGER, genre_id INTEGER, duration INTEGER, year INTEGER, track INTEGER,"
                    + " date_added INTEGER, is_music INTEGER)",
            "CREATE VIEW media AS SELECT audio.*, artist, album, name AS genre FROM audio"
                    + " JOIN artists ON artists._id = audio.artist_id JOIN albums ON albums._id = album_id"
                    + " LEFT JOIN genres ON genres._id = genre_id",
            "CREATE VIEW members AS SELECT *, _id AS audio_id FROM media",
            "CREATE VIEW album_info AS SELECT album_id AS _id, album, artist_id, artist, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear FROM media GROUP BY album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id)"
                    + " AS number_of_albums, COUNT(*) AS number_of_tracks FROM media GROUP BY artist_id"};
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The * segment accepts any volume name, so internal and external URIs see the same rows,
        // unlike the platform provider, which keeps the volumes apart.
        for (int i = 0; i < PATHS.length; i++) URIS.addURI("media", "*/audio/" + PATHS[i], i);
    }

    private SQLiteDatabase db;

    /**
     * Registers a new stand-in for the "media" authority, filled from Catalogue.load(). Call it in
     * each test: Robolectric forgets providers, files and media info between tests.
     */
    public static MediaStoreStandIn install(Context context) throws IOException {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "media";
        MediaStoreStandIn store = Robolectric.buildContentProvider(MediaStoreStandIn.class).create(provider).get();
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        List<Catalogue.Track> tracks = Catalogue.load().tracks;
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < tracks.size(); i++) {
            Catalogue.Track t = tracks.get(i);
            int number = 1;
            for (Catalogue.Track u : tracks.subList(0, i)) {
                if (u.artist.equals(t.artist) && u.album.equals(t.album)) number++;
            }
            File file = new File(music, t.artist + "/" + t.album + "/" + String.format("%02d %s.mp3", number, t.title));
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), t.title.getBytes(StandardCharsets.UTF_8));
            long artist = store.row("artists", "artist", t.artist);
            ContentValues values = new ContentValues();
            values.put("_data", file.getPath());
            values.put("title", t.title);
            values.put("artist_id", artist);
            values.put("album_id", store.row("albums", "album", t.album, "artist_id", Long.toString(artist)));
            values.put("genre_id", t.genre.isEmpty() ? null : store.row("genres", "name", t.genre));
            values.put("duration", t.durationMs);
            values.put("year", t.year);
            values.put("track", number);
            values.put("date_added", now - tracks.size() + i); // added one second apart, in file order
            values.put("is_music", 1);
            long id = store.db.insert("audio", null, values);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo((int) t.durationMs, 0);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), info);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                    ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id)), info);
            // the form AudioPlayer.loadTrack gives (media//ID)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
                    Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, "/" + id)), info);
        }
        return store;
    }

    /** The _id of the row of table holding these column, value pairs; the row is added if missing. */
    private long row(String table, String... pairs) {
        ContentValues values = new ContentValues();
        String where = null;
        String[] args = new String[pairs.length / 2];
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
            where = DatabaseUtils.concatenateWhere(where, pairs[i] + "=?");
            args[i / 2] = pairs[i + 1];
        }
        try (Cursor c = db.query(table, new String[] {"_id"}, where, args, null, null, null)) {
            if (c.moveToFirst()) return c.getLong(0);
        }
        return db.insert(table, null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) db.execSQL(sql);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] target = TARGETS[match(uri)];
        Cursor cursor = db.query(target[0], projection, where(target[1], selection),
                args(uri, target[1], selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Deletes the tracks of media or media/ID that the selection picks. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] target = TARGETS[match(uri)];
        if (!target[0].equals("media")) throw new UnsupportedOperationException("delete " + uri);
        String where = where(target[1], selection);
        int count = db.delete("audio", "_id IN (SELECT _id FROM media" + (where == null ? ")" : " WHERE " + where + ")"),
                args(uri, target[1], selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static int match(Uri uri) {
        int match = URIS.match(uri);
        if (match < 0) throw new IllegalArgumentException("Unknown URI " + uri);
        return match;
    }

    /** selection, narrowed by key (the column the ID in the URI selects), which args fills. */
    private static String where(String key, String selection) {
        return key == null ? selection : DatabaseUtils.concatenateWhere(key + "=?", selection);
    }

    private static String[] args(Uri uri, String key, String[] selectionArgs) {
        if (key == null) return selectionArgs;
        String[] id = {uri.getPathSegments().get(3)};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform media provider reports a MIME type for its audio
        // URIs.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Every insert is rejected, unlike the platform provider, which accepts new media rows;
        // rows only come from install.
        throw new UnsupportedOperationException("insert " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates are rejected too, whereas the platform provider lets callers change media rows.
        throw new UnsupportedOperationException("update " + uri);
    }
}
