/*
 * Turns Android audio-focus changes into playback actions on the service. A transient loss marks a
 * pause as pending and stops playback for the audio-focus reason. A later gain clears that mark
 * and resumes for the same reason, so both calls must use the same reason to pair up. A permanent
 * loss stops the playlist and gives up focus.
 */
package com.PrileNex.mosaicplayer;

import android.media.AudioManager;

import com.PrileNex.mosaicplayer.playback.PlayReason;

class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final MosaicPlayerService service;

    AudioFocusListener(MosaicPlayerService service) {
        this.service = service;
    }

    /**
     * Values other than a transient loss, a gain or a loss are ignored.
     */
    public void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            MediaButtonReceiver.isProcessingKey = true;
            this.service.pendingPause = true;
            this.service.playerManager.getPlaylist().getPlaybackEvents().stopForReason(PlayReason.AUDIOFOCUSLOST);
        } else if (change == AudioManager.AUDIOFOCUS_GAIN) {
            MediaButtonReceiver.isProcessingKey = false;
            this.service.pendingPause = false;
            this.service.playerManager.getPlaylist().getPlaybackEvents().resumeForReason(PlayReason.AUDIOFOCUSLOST);
        } else if (change == AudioManager.AUDIOFOCUS_LOSS) {
            this.service.playerManager.getPlaylist().stop();
            this.service.abandonAudioFocus();
        }

    }
}
