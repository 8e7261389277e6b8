/*
 * Button listener for the rename step of PlaylistEditDialog. The dialog reference it keeps is not
 * used by onClick.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

/**
 * Ignores every button. Closing is left to the dialog.
 */
class RenamePlaylistCancelListener implements DialogInterface.OnClickListener {
    final PlaylistEditDialog activity;

    RenamePlaylistCancelListener(PlaylistEditDialog activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
