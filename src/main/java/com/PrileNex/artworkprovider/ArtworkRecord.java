package com.PrileNex.artworkprovider;

/**
 * Plain data holder with package-private fields.
 */
public class ArtworkRecord {
  int discNumber;
  int trackNumber;
  String artist;
  String album;
  String title;
}
