/*
 * Public-field record for one artwork entry: its source, artist, album and image URLs.
 */
package com.PrileNex.artworkprovider;

public class ArtworkItem {
    public String source;
    public String artist;
    public String album;
    public String[] imageUrls;

}
