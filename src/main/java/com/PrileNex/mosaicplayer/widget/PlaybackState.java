/*
 * Holds the playback snapshot the widget providers render: play state, "index/count" position,
 * cover bitmap, current track and source.
 */
package com.PrileNex.mosaicplayer.widget;

import android.graphics.Bitmap;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

public class PlaybackState {
        public boolean playing;
        public int index;
        public int count;
        public Bitmap cover;
        public PlaylistItemDao track;
        public String sourceUri;

        public PlaybackState() {
        }
}
