/*
 * Casts both arguments to AlbumEntry, so any other type throws ClassCastException.
 */
package com.PrileNex.artworkprovider;

import java.util.Comparator;

/**
 * Orders AlbumEntry objects by name, ignoring case.
 */
class NameComparator implements Comparator
{
  final ArtworkDatabase database;

  NameComparator(ArtworkDatabase database) {
    this.database = database;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByName((AlbumEntry)o1, (AlbumEntry)o2);
  }

  public int compareByName(AlbumEntry o1, AlbumEntry o2) {
    // Case is ignored, so "abba" and "ABBA" compare as 0.
    return o1.name.compareToIgnoreCase(o2.name);
  }
}
