/*
 * Applies the name typed in the rename dialog to the edited playlist.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.widget.EditText;

class RenamePlaylistListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialog activity;
    final EditText nameInput;

    RenamePlaylistListener(PlaylistEditDialog activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is not checked, so the same steps run for whichever button this listener is
        // attached to.
        String newName = nameInput.getText().toString();
        // Empty input is ignored and longer names are cut to their first 20 characters, so a
        // 25-character name keeps 20.
        if (newName.length()>0) {
            if (newName.length()>20) newName = newName.substring(0,20);
            // The dialog title and the page's name line change only when the player reports that
            // the rename succeeded.
            if (activity.activity.playerManager.getPlayer().renamePlaylist(activity.playlist.id,newName)) {
                activity.playerView.updatePlaylistName();
                activity.titleView.setText(newName);
            }
        }
    }
}
