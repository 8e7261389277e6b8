/*
 * Opens the sleep timer dialog from the player manager whenever the bound view is clicked,
 * whatever that view is.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class OptionsClickListener implements View.OnClickListener {
    final PlayerView owner;

    OptionsClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.activity.playerManager.getSleepTimer().showDialog(owner.activity);
    }
}
