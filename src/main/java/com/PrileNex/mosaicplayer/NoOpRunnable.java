/*
 * A runnable holding the activity whose run method does nothing.
 */
package com.PrileNex.mosaicplayer;

class NoOpRunnable implements Runnable {
    final MosaicPlayerActivity activity;

    NoOpRunnable(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    public void run() {
    }
}
