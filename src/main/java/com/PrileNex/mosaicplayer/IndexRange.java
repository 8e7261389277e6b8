package com.PrileNex.mosaicplayer;

/**
 * Bare start/end pair that callers set directly.
 */
class IndexRange {
    int start;
    int end;

    IndexRange() {
    }
}
