package com.PrileNex.mosaicplayer;

/**
 * Pairs an artist id with a member name.
 */
class NamedValue {
    int artistId;
    String member;
}
