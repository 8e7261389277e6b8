/*
 * Empty package-private class with no fields or methods.
 */
package com.PrileNex.mosaicplayer;

class Placeholder {

}
