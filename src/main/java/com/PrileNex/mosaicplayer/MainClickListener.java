/*
 * Routes clicks from four PlayerView controls: the play button and the song list open the library,
 * the previous button opens EffectsActivity, and the next button opens PlayerSettings. Any other
 * view is ignored.
 */
package com.PrileNex.mosaicplayer;

import android.content.Intent;
import android.view.View;

class MainClickListener implements View.OnClickListener {
    final PlayerView owner;

    MainClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (view == owner.playButton || view == owner.songList) {
            LibraryActivity.start(owner.activity);
        } else if (view == owner.prevButton) {
            Intent intent = new Intent(owner.activity, EffectsActivity.class);
            owner.activity.startActivity(intent);
        } else if (view == owner.nextButton) {
            Intent intent = new Intent(owner.activity, PlayerSettings.class);
            owner.activity.startActivity(intent);
        }
    }
}
