package com.PrileNex.mosaicplayer;

class ClearFlagRunnable implements Runnable {
    final MosaicPlayerService service;

    ClearFlagRunnable(MosaicPlayerService service) {
        this.service = service;
    }

    /**
     * Clears the media-key flag, then resets the playlist's playback state.
     */
    public void run() {
        this.service.mediaKeyPending = false;
        this.service.playerManager.getPlaylist().resetPlaybackState();
    }
}
