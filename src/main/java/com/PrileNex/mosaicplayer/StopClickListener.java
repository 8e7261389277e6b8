package com.PrileNex.mosaicplayer;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final PlayerView owner;

    StopClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Stops playback through the shared player, whichever view was clicked.
        owner.activity.playerManager.getPlayer().stop();
    }
}
