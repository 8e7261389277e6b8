package com.PrileNex.mosaicplayer;

import java.util.Comparator;

/**
 * Comparison of SongInfo objects by name.
 */
class NameComparator implements Comparator {
    /**
     * Stored for the caller; compare does not read it.
     */
    final PathBrowserState owner;

    NameComparator(PathBrowserState owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(Object item1, Object item2) {
        return compareNames((SongInfo)item1, (SongInfo)item2);
    }

    /**
     * Compare two SongInfo objects based on their names.
     * @param d0 First object to compare, usually from the entry list.
     * @param d1 Other object to compare, usually from the entry list.
     * @return Comparison index based on the name (case-insensitive).
     */
    public int compareNames(SongInfo d0, SongInfo d1) {
        // Both names must be non-null, since compareToIgnoreCase throws on null. "abc" and "ABC"
        // compare equal.
        return d0.getName().compareToIgnoreCase(d1.getName());
    }
}
