package com.PrileNex.mosaicplayer;

class StopServiceRunnable implements Runnable {
    final MosaicPlayerService service;

    StopServiceRunnable(MosaicPlayerService service) {
        this.service = service;
    }

    public void run() {
        // Stops the service only while no player screen is shown.
        if (!this.service.playerManager.isForeground()) {
            this.service.stopSelf();
        }
    }
}
