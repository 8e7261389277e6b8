package com.PrileNex.mosaicplayer;

/**
 * Holds a timestamp and page listener tied to the owning PlayerDatabase.
 */
class PendingEntry {
    long timestamp;
    PageInfo listener;

    final PlayerDatabase owner;

    PendingEntry(PlayerDatabase owner) {
        this.owner = owner;
    }
}
