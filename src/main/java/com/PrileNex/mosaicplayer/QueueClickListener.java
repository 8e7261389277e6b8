/*
 * Opens a PlaylistEditDialog on the owner's current playlist each time the bound view is clicked.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class QueueClickListener implements View.OnClickListener {
    final PlayerView owner;

    QueueClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        new PlaylistEditDialog(owner.activity, owner, owner.playbackController.getPlaylist()).show();
    }
}
