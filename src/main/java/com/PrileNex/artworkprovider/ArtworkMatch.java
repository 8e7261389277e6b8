/*
 * Public-field record shaped like ArtworkItem; ItemsCallback receives arrays of both together.
 */
package com.PrileNex.artworkprovider;

public class ArtworkMatch {
    public String source;
    public String artist;
    public String album;
    public String[] imageUrls;

}
