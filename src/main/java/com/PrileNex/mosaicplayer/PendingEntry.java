package com.PrileNex.mosaicplayer;

/**
 * Holds a MediaStore genre id and its album tag, tied to the owning PlayerDatabase.
 */
class PendingEntry {
    long genreId;
    AlbumTag tag;

    final PlayerDatabase owner;

    PendingEntry(PlayerDatabase owner) {
        this.owner = owner;
    }
}
