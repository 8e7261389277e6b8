/*
 * Posted to the UI thread to set the loading dialog's progress and, unless max is -1, its maximum.
 * It does nothing while the activity is not visible.
 */
package com.PrileNex.mosaicplayer;

class ProgressRunnable implements Runnable {
    final MosaicPlayerActivity activity;
    int progress;
    int max;

    public ProgressRunnable(MosaicPlayerActivity activity, int progress, int max) {
        this.progress = 0;
        this.max = -1;
        this.activity = activity;
        this.progress = progress;
        this.max = max;
    }


    public void run() {
        if (this.activity.visible) {
            if (this.max != -1) {
                this.activity.loadingDialog.setMax(this.max);
            }

            this.activity.loadingDialog.setProgress(this.progress);
        }

    }
}
