/*
 * Runs on the UI thread once the loader has built the player views. It adds them to the
 * background, makes sure an empty view exists, activates the view for the current playlist's id
 * and closes the loading dialog.
 */
package com.PrileNex.mosaicplayer;

import android.util.Log;

import java.util.ArrayList;

class ViewsReadyRunnable implements Runnable {
    final MosaicPlayerActivity activity;
    ArrayList views;

    public ViewsReadyRunnable(MosaicPlayerActivity activity, ArrayList views) {
        this.activity = activity;
        this.views = views;
    }

    public void run() {
        // If the activity is hidden or has no background, the built views are dropped and the
        // dialog is left open.
        if (this.activity.visible && this.activity.playerBackground != null) {
            int count = views.size();

            for(int i = 0; i < count; ++i) {
                this.activity.playerBackground.addPlayerView((PlayerView)this.views.get(i));
            }

            this.activity.ensureEmptyPlayerView();
            long pl = this.activity.playerManager.getPlaylist().getCurrentPlaylist().id;
            if (this.activity.debug) {
                Log.d(MosaicPlayerActivity.TAG, "Setting active pl : " + pl);
            }

            this.activity.playerBackground.activatePlayerById(pl);
            this.activity.loadingDialog.dismiss();
        }

    }
}
