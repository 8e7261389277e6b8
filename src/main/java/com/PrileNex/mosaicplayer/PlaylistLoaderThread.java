/*
 * Builds one hidden PlayerView per playlist id off the UI thread. It posts progress to the
 * activity's handler as it goes and finally hands the finished views over in a ViewsReadyRunnable.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

import java.util.ArrayList;

class PlaylistLoaderThread extends Thread {
    final MosaicPlayerActivity activity;
    ArrayList views;
    int count;
    PlayerView currentView;

    PlaylistLoaderThread(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    public void run() {
        this.views = new ArrayList();
        long[] list = this.activity.playerManager.getPlaylist().getPlaylistIds();
        if (list != null) {
            this.count = list.length;
        } else {
            this.count = 0;
        }

        // An empty or null id list still posts a maximum of 1, so the dialog shows 0 of 1 instead
        // of getting a maximum of 0.
        if (this.count == 0) {
            this.activity.handler.post(new ProgressRunnable(this.activity, 0, 1));
        } else {
            this.activity.handler.post(new ProgressRunnable(this.activity, 0, this.count));
        }

        for(int i = 0; i < this.count; ++i) {
            // interrupted() is the static Thread method, so it checks and clears this running
            // thread's flag. An interrupt ends the run without posting any views.
            if (this.interrupted()) {
                return;
            }

            // Example: with 3 ids, progress goes 0/3, then 1/3 before the first view is built, up
            // to 3/3 before the last.
            this.activity.handler.post(new ProgressRunnable(this.activity, i + 1, this.count));
            this.currentView = new PlayerView(this.activity);
            this.currentView.loadPlaylist(list[i]);
            this.currentView.setVisibility(View.GONE);
            this.views.add(this.currentView);
        }

        this.activity.handler.post(new ViewsReadyRunnable(this.activity, this.views));
    }
}
