package com.PrileNex.mosaicplayer;

/**
 * Pairs a name with an int count.
 */
class NamedValue {
    int count;
    String name;
}
