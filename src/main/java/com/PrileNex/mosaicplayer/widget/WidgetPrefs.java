/*
 * Keeps two kinds of widget data in shared preferences. A process-wide cached PlaybackState is
 * loaded lazily from the "widgetpref" file, can be replaced with setState, and is written back by
 * saveState along with a cached cover path. Instances wrap a named preferences file and keep
 * per-widget settings keyed by widget id.
 */
package com.PrileNex.mosaicplayer.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.PrileNex.artworkprovider.ArtworkProvider;
import com.PrileNex.artworkprovider.DiskCache;
import com.PrileNex.artworkprovider.ImageUtils;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.io.File;
import java.io.IOException;

public class WidgetPrefs {
    /**
     * Shared by all callers; once it is set, loadState returns it without reading preferences
     * again.
     */
    private static PlaybackState state = null;
    private SharedPreferences prefs;

    public static void saveState(Context context, final ArtworkProvider albumArtProvider) {
        // Nothing is saved until there is a state with a track.
        if (state != null && state.track != null) {
            try {
                // If the thread is interrupted, the previously held cover path is kept and saved.
                state.sourceUri = albumArtProvider.getCachedPath(state.track.artistName, state.track.albumName);
            } catch (InterruptedException e) {}
            SharedPreferences prefs = context.getSharedPreferences("widgetpref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("title", state.track.title);
            editor.putString("artist", state.track.artistName);
            editor.putString("album", state.track.albumName);
            editor.putInt("plsize", state.count);
            editor.putInt("plindex", state.index);
            editor.putString("coverdata", state.sourceUri);
            // commit writes synchronously before it returns.
            editor.commit();
        }
    }

    public static PlaybackState loadState(Context context) {
        if (state == null) {
            state = new PlaybackState();
            SharedPreferences prefs = context.getSharedPreferences("widgetpref", Context.MODE_PRIVATE);
            // -1 marks a playlist size or index that was never saved.
            state.count = prefs.getInt("plsize", -1);
            state.index = prefs.getInt("plindex", -1);
            state.track = new PlaylistItemDao();
            state.track.title = prefs.getString("title", "");
            state.track.artistName = prefs.getString("artist", "");
            state.track.albumName = prefs.getString("album", "");
            state.sourceUri = prefs.getString("coverdata", null);
            if (ImageUtils.isNotEmpty(state.sourceUri)) {
                File coverFile = new File(state.sourceUri);
                try {
                    // An IOException while decoding leaves cover unset, while the text fields stay
                    // loaded.
                    state.cover = DiskCache.decodeFile(coverFile, 128, 128, true);
                } catch (IOException e) {}
            }
        }
        return state;
    }

    public static void setState(PlaybackState state) {
        WidgetPrefs.state = state;
    }

    public WidgetPrefs(Context context, String name)
    {
        // Each instance reads and writes only the preferences file with the given name.
        prefs=context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Per-widget values are stored under "<name>_<widgetId>"
    public int getInt(int widgetId, String name, int defaultValue)
    {
        return prefs.getInt(name+"_"+widgetId, defaultValue);
    }

    public boolean getBoolean(int widgetId, String name, boolean defaultValue)
    {
        return prefs.getBoolean(name+"_"+widgetId, defaultValue);
    }

    public void putInt(int widgetId, String name, int value)
    {
        SharedPreferences.Editor editor=prefs.edit();
        // For example, "bckcolor" for widget 7 is stored as "bckcolor_7", so each widget keeps its
        // own value.
        editor.putInt(name + "_" + widgetId, value);
        editor.commit();
    }

    public void putBoolean(int widgetId, String name, boolean value)
    {
        SharedPreferences.Editor editor = prefs.edit();
        // Each put commits at once, so the value is written before the call returns.
        editor.putBoolean(name + "_" + widgetId, value);
        editor.commit();
    }
}
