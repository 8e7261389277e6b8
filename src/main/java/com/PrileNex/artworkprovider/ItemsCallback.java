/*
 * Receives the matches and items found for a name and title lookup.
 */
package com.PrileNex.artworkprovider;

public interface ItemsCallback {
    public void onResults(String name, String title, ArtworkMatch[] matches,
            ArtworkItem[] items);
}
