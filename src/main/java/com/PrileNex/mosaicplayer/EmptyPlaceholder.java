/*
 * Empty class with a no-argument constructor and no fields or methods.
 */
package com.PrileNex.mosaicplayer;

class EmptyPlaceholder {
    EmptyPlaceholder() {
    }
}
