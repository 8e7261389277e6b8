/*
 * Plain data holder for one album: id, name and default file.
 */
package com.PrileNex.artworkprovider;

public class AlbumEntry {
  int id;
  String name;
  String defaultFile;
}
