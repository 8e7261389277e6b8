/*
 * Click handler for the player page's time label. Each tap calls toggleTimeDisplay on the player
 * obtained from the activity's playerManager.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class TimeDisplayClickListener implements View.OnClickListener {
    final PlayerView owner;

    TimeDisplayClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // A tap on the time display switches between elapsed and remaining time.
        owner.activity.playerManager.getPlayer().toggleTimeDisplay();
    }
}
