package com.PrileNex.mosaicplayer;

import java.util.Comparator;

/**
 * Comparison of SongInfo objects by text fields.
 */
class FieldComparator implements Comparator {
    final EntrySorter sorter;

    FieldComparator(EntrySorter owner)
    {
        sorter = owner;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareFields((SongInfo)arg0, (SongInfo)arg1);
    }

    /**
     * Compare two SongInfo objects based on their stored text (and types).
     * @param left First object to compare, usually from the entry list.
     * @param right Other object to compare, usually from the entry list.
     * @return Comparison index based on type, then on the text chosen by the sort mode.
     */
    public int compareFields(SongInfo left, SongInfo right) {
        // compare by type
        int cmp = sorter.compareByType(left, right);
        // Type order decides first, so kind 0 entries precede kind 3 entries in every text mode.
        if (cmp != 0) {
            return cmp;
        }

        // sort mode 2 uses the sort field, the others album or artist
        if (sorter.sortMode == 2) {
            return sorter.compareByPrimary(left, right);

        } else {
            return sorter.compareByField(left, right);
        }
    }
}
