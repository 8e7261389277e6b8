/*
 * Plain data holder for a stored artwork row with artist and album.
 */
package com.PrileNex.artworkprovider;

public class ArtworkRecord {
  int id;
  int artistId;
  String artist;
  String album;
  String defaultFile;
}
