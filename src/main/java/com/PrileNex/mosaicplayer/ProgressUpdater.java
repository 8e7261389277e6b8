/*
 * Repeating UI task that advances the current view's animations and reposts itself every 50 ms,
 * about 20 times a second.
 */
package com.PrileNex.mosaicplayer;

class ProgressUpdater implements Runnable {
    final MosaicPlayerActivity activity;

    ProgressUpdater(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (this.activity.currentView != null) {
            this.activity.currentView.updateAnimations(true);
        }

        this.activity.handler.postDelayed(this, 50L);
    }
}
