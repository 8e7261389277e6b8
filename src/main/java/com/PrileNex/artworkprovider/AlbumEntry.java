package com.PrileNex.artworkprovider;

/**
 * Plain data holder with package-private fields.
 */
public class AlbumEntry {
  int index;
  String label;
  String description;
}
