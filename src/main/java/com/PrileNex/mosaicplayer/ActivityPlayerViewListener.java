/*
 * Reacts to playlist-change events from the player views by stopping and restarting the activity's
 * periodic update task, hiding and showing the player bar's markers, and mirroring the current
 * view's play position onto the bar. reset and release bracket a change: reset stops the task and
 * hides the markers, and release posts the task once and shows the markers again. lastPosition
 * carries the last known position from one update call to the next.
 */
package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.display.PlaylistChangeListener;

class ActivityPlayerViewListener implements PlaylistChangeListener {
    final MosaicPlayerActivity activity;
    /**
     * -1 means no known position; the value is kept across update calls that pass a null view.
     */
    float lastPosition;

    ActivityPlayerViewListener(MosaicPlayerActivity activity) {
        this.activity = activity;
        this.lastPosition = -1.0F;
    }

    /**
     * Stops the update task, pauses playback while sliding (if the pause-on-slide setting is on)
     * and hides the bar; release undoes all three.
     */
    @Override
    public void reset() {
        activity.handler.removeCallbacks(this.activity.updateTask);
        activity.playerManager.getPlaylist().notifyPlaylistChange(false);
        activity.playerBar.hideMarkers();
    }

    @Override
    public void release() {
        // Removing the task first means release leaves only one copy of it queued.
        activity.handler.removeCallbacks(this.activity.updateTask);
        activity.handler.post(this.activity.updateTask);
        activity.playerManager.getPlaylist().notifyPlaylistChange(true);
        activity.playerBar.showMarkers();
    }

    @Override
    public void update(PlayerView current, int alpha) {
        if (current != null) {
            this.lastPosition = current.getPlayPosition();
            if (this.lastPosition != -1.0F) {
                activity.playerBar.setProgress(this.lastPosition);
            }
        }

        // With no known position the progress is hidden fully: alpha 255 gives 255 - 255 = 0.
        // Otherwise alpha 0 shows it fully and alpha 255 hides it.
        if (this.lastPosition == -1.0F) {
            alpha = 255;
        }

        activity.playerBar.setProgressAlpha(255 - alpha);
    }


}
