package com.PrileNex.mosaicplayer;

import android.media.AudioManager;

import com.PrileNex.mosaicplayer.playback.PlayReason;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MosaicPlayerService service;

    AudioFocusListener(MosaicPlayerService service) {
        this.service = service;
    }

    /**
     * -2 is AUDIOFOCUS_LOSS_TRANSIENT, 1 AUDIOFOCUS_GAIN, -1 AUDIOFOCUS_LOSS; other values are
     * ignored.
     */
    public void onAudioFocusChange(int change) {
        if (change == -2) {
            MediaButtonReceiver.isProcessingKey = true;
            // While set, isPlaying refuses to start playback.
            this.service.pendingPause = true;
            this.service.playerManager.getPlaylist().getPlaybackEvents().stopForReason(PlayReason.AUDIOFOCUSLOST);
        } else if (change == 1) {
            MediaButtonReceiver.isProcessingKey = false;
            this.service.pendingPause = false;
            this.service.playerManager.getPlaylist().getPlaybackEvents().resumeForReason(PlayReason.AUDIOFOCUSLOST);
        } else if (change == -1) {
            this.service.playerManager.getPlaylist().stop();
            this.service.abandonAudioFocus2();
        }

    }
}
