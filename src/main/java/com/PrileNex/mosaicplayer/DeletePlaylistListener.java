/*
 * Handles the delete-playlist confirmation. On the positive button it removes the playlist's page,
 * activates the player with id -1, removes the playlist and closes the edit dialog; the negative
 * button does nothing.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.widget.Toast;

class DeletePlaylistListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialog activity;

    DeletePlaylistListener(PlaylistEditDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.playerView.playerBackground.removePlayerView(activity.playerView);
                activity.playerView.playerBackground.activatePlayerById(-1L);
                if (!activity.activity.playerManager.getPlayer().removePlaylist(activity.playlist.id)) {
                    Toast.makeText(activity.activity,"Error deleting playlist",Toast.LENGTH_SHORT).show();
                }
                // The edit dialog is closed even when removal failed and the toast was shown.
                activity.dialog.dismiss();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
