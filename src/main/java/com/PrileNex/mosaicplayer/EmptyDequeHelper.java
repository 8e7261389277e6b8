/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.PrileNex.mosaicplayer;

class EmptyDequeHelper {
}
