package com.PrileNex.mosaicplayer;

class ClearFlagRunnable implements Runnable {
    final MosaicPlayerService service;

    ClearFlagRunnable(MosaicPlayerService service) {
        this.service = service;
    }

    /**
     * Clears the media-key flag, then toggles play/pause (a single press of the key).
     */
    public void run() {
        this.service.mediaKeyPending = false;
        this.service.playerManager.getPlaylist().togglePlayPause();
    }
}
