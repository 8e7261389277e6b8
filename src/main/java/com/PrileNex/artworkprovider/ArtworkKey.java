package com.PrileNex.artworkprovider;

/**
 * Plain data holder with package-private fields.
 */
public class ArtworkKey {
  String artist;
  String album;
  String track;
}
