package com.PrileNex.artworkprovider;

import java.util.Comparator;

/**
 * Orders AlbumEntry objects by label, ignoring case.
 */
class NameComparator implements Comparator
{
  final ArtworkDatabase database;

  NameComparator(ArtworkDatabase database) {
    this.database = database;
  }

  @Override
  public int compare(Object o1, Object o2) {
    // Any other type throws ClassCastException.
    return compareByName((AlbumEntry)o1, (AlbumEntry)o2);
  }

  public int compareByName(AlbumEntry o1, AlbumEntry o2) {
    return o1.label.compareToIgnoreCase(o2.label);
  }
}
