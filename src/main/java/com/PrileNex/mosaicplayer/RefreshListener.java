/*
 * Relays refresh requests to the owning PlayerView by invalidating its artwork.
 */
package com.PrileNex.mosaicplayer;

class RefreshListener implements Refresher {
    final PlayerView owner;

    RefreshListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void refresh() {
        owner.invalidateArtwork();
    }
}
