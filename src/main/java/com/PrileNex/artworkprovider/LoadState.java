/*
 * Load states of an ImageRequest; ArtworkProvider.applyPlaceholder picks a placeholder from them.
 */
package com.PrileNex.artworkprovider;

public enum LoadState {
    NONE, DOWNLOADING, LOADING, LOADED, ERROR
}
