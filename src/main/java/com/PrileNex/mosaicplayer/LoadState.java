/*
 * Load status of a track: not yet loaded, loaded, or failed.
 */
package com.PrileNex.mosaicplayer;

enum LoadState { UNINITIALIZED, LOADED, ERROR }
