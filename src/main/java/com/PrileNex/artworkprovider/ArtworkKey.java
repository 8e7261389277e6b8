/*
 * Identifies artwork by provider, artist and album name.
 */
package com.PrileNex.artworkprovider;

public class ArtworkKey {
  String provider;
  String artist;
  String album;
}
