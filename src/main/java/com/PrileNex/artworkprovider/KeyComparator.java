/*
 * Orders ArtworkRecord objects by artist, then by album, ignoring case in both.
 */
package com.PrileNex.artworkprovider;

import java.util.Comparator;

class KeyComparator implements Comparator
{
  final ArtworkDatabase database;

  KeyComparator(ArtworkDatabase database) {
    this.database = database;
  }

  @Override
  public int compare(Object o1, Object o2) {
    return compareByKey((ArtworkRecord)o1, (ArtworkRecord)o2);
  }

  public int compareByKey(ArtworkRecord o1, ArtworkRecord o2) {
    // Example: artists "Abba" and "abba" tie here, so the album names decide the order.
    int result = o1.artist.compareToIgnoreCase(o2.artist);
    if (result == 0) {
      result = o1.album.compareToIgnoreCase(o2.album);
    }
    return result;
  }
}
