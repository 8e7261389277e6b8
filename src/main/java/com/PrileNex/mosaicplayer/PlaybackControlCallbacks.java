/*
 * Connects playlist playback events to the service's media session, remote control, notification
 * and foreground state. isPlaying is the start path. It checks the pause flag, a current item and
 * audio focus, then starts playback and brings the service into the foreground with a wake lock,
 * returning whether it did. onStop reverses that and schedules the service to stop after 15
 * seconds, which a later start cancels. onPlay loads the current item into the session and falls
 * back to onStop when there is none.
 */
package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.playback.PlaybackCallback;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

class PlaybackControlCallbacks implements PlaybackCallback {
    final MosaicPlayerService service;

    PlaybackControlCallbacks(MosaicPlayerService service) {
        this.service = service;
    }

    @Override
    public void onPlay() {
        // Defaults passed to setDataSource when there is no current item: song 1, length 0, id -1.
        int songId = 1;
        int length = 0;
        int id = -1;
        PlaylistItemDao item = this.service.playerManager.getPlaylist().getCurrentItem();
        if (item != null) {
            songId = (int)item.songId;
            id = (int)item.id;
            length = item.length;
            this.service.remoteControl.setSong(item);
            // The notification is refreshed only while the service runs in the foreground.
            if (this.service.foreground) {
                this.service.notificationController.requestUpdate();
            }
        } else {
            // With no current item, onStop runs first and setDataSource then gets the defaults
            // above.
            this.onStop();
        }

        // In both branches the start position comes from the current playlist's stored
        // playPosition.
        this.service.sessionController.setDataSource(id, songId, this.service.playerManager.getPlaylist().getCurrentPlaylist().playPosition, length, false);
    }

    @Override
    public void onSeekFraction(float pos) {
        this.service.sessionController.seekTo(pos);
    }

    @Override
    public void onSeekPosition(int pos) {
        this.service.sessionController.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        boolean res = false;
        // Audio focus is requested only when no pause is pending and an item exists, because &&
        // stops at the first false condition. Otherwise the method returns false without starting
        // anything.
        if (!this.service.pendingPause && this.service.playerManager.getPlaylist().getCurrentItem() != null && this.service.requestAudioFocus()) {
            // The volume follows the sleep timer's current level and is set before playback
            // starts.
            this.service.sessionController.setMasterVolume(this.service.playerManager.getSleepTimer().getVolume());
            this.service.sessionController.play();
            this.service.playerManager.getPlaylist().setPlaying(true);
            this.service.remoteControl.setPosition(this.service.playerManager.getPlaylist().getCurrentPlaylist().playPosition);
            this.service.remoteControl.setPlaying(true);
            // Cancels any stop that onStop scheduled, so the service keeps running while playing.
            this.service.handler.removeCallbacks(this.service.stopServiceTask);
            // The wake lock is acquired only when entering the foreground. onStop releases it only
            // when leaving, so the foreground flag keeps acquire and release paired.
            if (!this.service.foreground) {
                this.service.foreground = true;
                this.service.wakeLock.acquire();
                this.service.startForeground(R.string.notification_label, this.service.notificationController.getNotification());
            } else {
                this.service.notificationController.requestUpdate();
            }

            res = true;
        }

        return res;
    }

    @Override
    public void onPause() {
        this.service.sessionController.pause();
    }

    @Override
    public void onPositionChanged() {
        this.service.remoteControl.setPosition(this.service.playerManager.getPlaylist().getPosition());
    }

    @Override
    public void onArtworkChanged() {
        this.service.notificationController.reset();
    }

    @Override
    public void onStop() {
        this.service.playerManager.getPlaylist().setPlaying(false);
        this.service.remoteControl.setPlaying(false);
        this.service.abandonAudioFocus();
        this.service.handler.removeCallbacks(this.service.stopServiceTask);
        // 15000 ms is 15 seconds until the service tries to stop itself; removing the task first
        // keeps only one stop pending.
        this.service.handler.postDelayed(this.service.stopServiceTask, 15000L);
        // While a player screen is shown, leaves the foreground removing the notification and
        // removes the widget. Otherwise the notification may stay.
        if (this.service.playerManager.isForeground()) {
            // The foreground flag guards the wake-lock release so it matches the single acquire in
            // isPlaying.
            if (this.service.foreground) {
                this.service.wakeLock.release();
                this.service.foreground = false;
                this.service.stopForeground(true);
            }

            this.service.notificationController.cancel();
        } else if (this.service.foreground) {
            this.service.wakeLock.release();
            this.service.foreground = false;
            // Example: stopping with no current item passes true and drops the notification, while
            // stopping with an item current passes false and keeps it for the refresh that
            // follows.
            this.service.stopForeground(this.service.playerManager.getPlaylist().getCurrentItem() == null);
            this.service.notificationController.requestUpdate();
        } else {
            this.service.notificationController.cancel();
        }

    }
}
