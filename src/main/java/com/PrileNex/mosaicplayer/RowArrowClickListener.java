package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays the scale animation on the arrow. It then makes the item whose id is the Long stored
 * in the arrow tag the active song and starts playback.
 */
class RowArrowClickListener implements View.OnClickListener {
    final PlaylistAdapter adapter;

    RowArrowClickListener(PlaylistAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        Animation animation = AnimationUtils.loadAnimation(adapter.activity.activity, R.anim.scalebtn);
        v.startAnimation(animation);
        adapter.activity.activity.playerManager.getPlayer().setCurrentItem((long)v.getTag());
        adapter.activity.activity.playerManager.getPlayer().refreshPlayback();
    }
}
