/*
 * Holds a pair of int bounds, low and high, both 0 when created.
 */
package com.PrileNex.mosaicplayer;

class Span {
    int low;
    int high;

    Span() {
    }
}
