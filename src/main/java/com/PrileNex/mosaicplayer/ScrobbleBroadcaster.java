/*
 * Turns playback events into system broadcasts for a chosen scrobbler app and, optionally, for
 * standard music meta and play-state listeners. Callers feed it setSong, setPlaying and
 * setPosition; each updates the shared song, playing and position state and then sends whichever
 * intents player and metaBroadcasts allow. setSong must come first, since the senders read song
 * fields and setPlaying does nothing while song is null. lastId suppresses a repeated metachanged
 * when the same item is set again.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.content.Intent;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

public class ScrobbleBroadcaster {
    private static final String tag = ScrobbleBroadcaster.class.getSimpleName();
    private final boolean enabled = false;
    private Context context;
    // selects the scrobbler app that receives broadcasts: 1, 2 or 3; 0 sends none
    private int player;
    private int position=0;
    private PlaylistItemDao song;
    private boolean playing;
    // no item has this id (temporary items count down from -1)
    private int lastId=Integer.MIN_VALUE;
    private boolean metaBroadcasts=false;

    public ScrobbleBroadcaster(Context c) {
        context = c;
        playing = false;
        player = 0;
    }

    public void setPlayerType(int type) {
        if (player != type) {
            player = type;
            // Resetting lastId makes the next setSong resend metadata even for the same item, so
            // the newly chosen receiver learns the current track.
            lastId = Integer.MIN_VALUE;
        }
    }

    public void setMetaBroadcasts(boolean enable) {
        metaBroadcasts = enable;
    }

    public void setSong(PlaylistItemDao newSong) {
        // Any setSong call marks playback stopped, even when the item is unchanged, so a later
        // setPlaying(true) is needed to report it playing again.
        playing = false;
        if (newSong == null || lastId != newSong.id) {
            song = newSong;
            position = 0;
            // Null clears the song and puts lastId back to the sentinel, so no broadcast goes out
            // and the next non-null item counts as new.
            lastId = song != null ? (int) song.id : Integer.MIN_VALUE;
            if (song != null) {
                sendMetaChanged();
            }
        }
    }

    public void setPosition(int pos) {
        position = pos;
        // Only player type 3 reacts to position updates, and only while playing; other receivers
        // get the position at the next setPlaying.
        if (song != null && playing) {
            sendLastFmBroadcast();
        }
    }

    public void setPlaying(boolean state) {
        // Ignored when the state is unchanged or no song is set, which also keeps the senders
        // below from reading a null song.
        if (playing != state && song != null) {
            playing = state;
            sendScrobblerBroadcast();
            sendAslfmsState();
            sendLastFmBroadcast();
            sendPlayStateChanged();
        }
    }

    private void sendScrobblerBroadcast() {
        if (player == 1) {
            Intent intent = new Intent("net.jjc1138.android.scrobbler.action.MUSIC_STATUS");
            intent.putExtra("playing", playing);
            intent.putExtra("id", song.songId);
            intent.putExtra("artist", song.artistName);
            intent.putExtra("track", song.title);
            intent.putExtra("album", song.albumName);
            // secs is whole seconds: a length of 215500 gives 215.
            intent.putExtra("secs", song.length / 1000);
            context.sendBroadcast(intent);
        }
    }

    private void sendSongBroadcast(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("id", song.id);
        intent.putExtra("songid", song.songId);
        intent.putExtra("artist", song.artistName);
        intent.putExtra("album", song.albumName);
        intent.putExtra("track", song.title);
        intent.putExtra("playing", playing);
        intent.putExtra("ListSize", 1);
        intent.putExtra("duration", song.length);
        intent.putExtra("position", position);
        context.sendBroadcast(intent);
    }

    private void sendMetaChanged() {
        if (metaBroadcasts) {
            sendSongBroadcast("com.android.music.metachanged");
        }
    }

    private void sendPlayStateChanged() {
        if (metaBroadcasts) {
            sendSongBroadcast("com.android.music.playstatechanged");
        }
    }

    private void sendAslfmsState() {
        int state = 2;
        if (player == 2) {
            if (playing) {
                // State is 2 when not playing; while playing it is 0 at position 0 and 1 once
                // position is past 0.
                state = position > 0 ? 1 : 0;
            }
            Intent intent = new Intent("com.adam.aslfms.notify.playstatechanged");
            intent.putExtra("state", state);
            intent.putExtra("app-name", "MosaicPlayer");
            intent.putExtra("app-package", "com.PrileNex.mosaicplayer");
            intent.putExtra("artist", song.artistName);
            intent.putExtra("album", song.albumName);
            intent.putExtra("track", song.title);
            intent.putExtra("duration", song.length / 1000);
            context.sendBroadcast(intent);
        }
    }

    private void sendLastFmBroadcast() {
        if (player == 3) {
            Intent intent;
            if (!playing) {
                intent = new Intent("fm.last.android.playbackpaused");
                context.sendBroadcast(intent);
                return;
            }
            intent = new Intent("fm.last.android.metachanged");
            intent.putExtra("artist", song.artistName);
            intent.putExtra("album", song.albumName);
            intent.putExtra("track", song.title);
            // Unlike the other senders, this duration is passed on unscaled, and position is added
            // only once it is past 0.
            intent.putExtra("duration", song.length);
            if (position > 0) {
                intent.putExtra("position", position);
            }
            context.sendBroadcast(intent);
        }
    }
}
