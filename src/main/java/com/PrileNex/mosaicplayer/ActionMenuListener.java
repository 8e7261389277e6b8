/*
 * Handles picks from option menus that report a group and an option index, and routes each pick to
 * PlayerView state or to activity navigation. Group 1 either merges queued songs into the current
 * playlist and reloads the views, or opens the library. Group 2 switches the active player view.
 * Group 3 serves the marker menu built by MarkerMenuClickListener, whose rows share, add or remove
 * a marker.
 */
package com.PrileNex.mosaicplayer;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

class ActionMenuListener implements OptionSelectedListener {
    final PlayerView owner;

    ActionMenuListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onOptionSelected(int group, int option) {
        if (group == 1) {
            switch (option) {
                case 0:
                    long playlistId = owner.playbackController.getPlaylist().id;
                    // Views refresh only when queued songs were added to the playlist.
                    if (owner.playbackController.getPlaylist().addQueuedSongs(owner.activity) > 0) {
                        owner.reloadPlaylist();
                        owner.activity.onPlaylistReloaded();
                    }
                    break;
                case 1:
                    LibraryActivity.start(owner.activity);
                    break;
            }
        } else if (group == 2) {
            // The option is shifted down by one, so option 0 gives index -1 and option 3 gives
            // view 2, the same offset the playlist picker uses.
            owner.playerBackground.setActivePlayerViewByIndex(option - 1);
        } else if (group == 3) {
            switch (option) {
                case 0:
                    // Sharing needs a displayed song for its id and title; without one the pick
                    // does nothing. The track's file path is wrapped in a file URI and sent
                    // through a chooser titled with the song title.
                    if (owner.displayedSong != null) {
                        String trackPath = MediaLibraryLoader.getTrackPath(owner.activity, owner.displayedSong.songId);
                        File file = new File(trackPath);
                        Uri uri = Uri.fromFile(file);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction("android.intent.action.SEND");
                        shareIntent.putExtra("android.intent.extra.STREAM", uri);
                        shareIntent.setType("audio/*");
                        Intent chooser = Intent.createChooser(shareIntent, owner.displayedSong.title);
                        owner.activity.startActivity(chooser);
                    }
                    break;
                case 1:
                    owner.activity.playerManager.getPlayer().addToCue();
                    break;
                case 2:
                    owner.activity.playerManager.getPlayer().removeFromCue();
                    break;
            }
        }
    }
}
