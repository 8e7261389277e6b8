package com.PrileNex.mosaicplayer;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final PlayerView owner;

    StopClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A tap on the time display switches between elapsed and remaining time.
        owner.activity.playerManager.getPlayer().toggleTimeDisplay();
    }
}
