package com.PrileNex.mosaicplayer;

/**
 * Bare artist/album id pair that callers set directly.
 */
class IndexRange {
    int artistId;
    int albumId;

    IndexRange() {
    }
}
