/*
 * Mutable pair of floats with no behavior of its own.
 */
package com.PrileNex.mosaicplayer;

class FloatPair {
	float x,y;
}
