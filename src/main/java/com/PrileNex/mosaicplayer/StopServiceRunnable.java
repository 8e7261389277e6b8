package com.PrileNex.mosaicplayer;

class StopServiceRunnable implements Runnable {
    final MosaicPlayerService service;

    StopServiceRunnable(MosaicPlayerService service) {
        this.service = service;
    }

    public void run() {
        // Stops the service only while the player manager is not idle.
        if (!this.service.playerManager.isIdle()) {
            this.service.stopSelf();
        }
    }
}
