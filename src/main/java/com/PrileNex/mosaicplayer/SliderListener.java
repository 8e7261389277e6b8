/*
 * Passes scroll changes on to the owner's song list, scrolling it to the reported fraction.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class SliderListener implements ScrollPositionListener {
    final PlayerView owner;

    SliderListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onScrollChanged(View view, float fraction) {
        owner.songList.scrollTo(fraction, false);
    }
}
