package com.PrileNex.mosaicplayer;

import java.util.Comparator;

/**
 * Comparison of SongInfo objects by one of several numeric attributes.
 */
class AttributeComparator implements Comparator {
    final EntrySorter sorter;

    AttributeComparator(EntrySorter owner)
    {
        sorter = owner;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareAttributes((SongInfo)arg0, (SongInfo)arg1);
    }

    /**
     * Compare two SongInfo objects based on their stored values (and types).
     * @param left First object to compare,  usually from the entry list.
     * @param right Other object to compare, usually from the entry list.
     * @return Comparison index based on the attribute chosen by the sort mode, larger values first, then on text.
     */
    public int compareAttributes(SongInfo left, SongInfo right) {
        int cmp, v0, v1;

        // compare by type
        cmp = sorter.compareByType(left, right);
        if (cmp != 0) {
            return cmp;
        }

        // otherwise compare by the values of the sort mode
        switch (sorter.sortMode) {
            // Equal flags fall back to the album index, and the larger index comes first.
            case 0: // flags, then album index
                v0 = left.flags;
                v1 = right.flags;
                if (v0 == v1) {
                    v0 = left.albumIndex;
                    v1 = right.albumIndex;
                }
                break;

            case 1: // year
                v0 = left.year;
                v1 = right.year;
                break;

            case 3: // duration
                v0 = left.durationSec;
                v1 = right.durationSec;
                break;

            case 6: // play count
                v0 = left.playCount;
                v1 = right.playCount;
                break;

            case 7: // track number
                v0 = left.trackNumber;
                v1 = right.trackNumber;
                break;

            case 8: // rank
                v0 = left.rank;
                v1 = right.rank;
                break;

            case 9: // modification time
                // only the order of the times is kept
                if (left.modifiedTime < right.modifiedTime) {
                    v0 = 0;
                    v1 = 1;
                } else if (left.modifiedTime > right.modifiedTime) {
                    v0 = 1;
                    v1 = 0;
                } else {
                    v0 = v1 = 0;
                }
                break;

            default: // other modes compare equal here
                v0 = v1 = 0;
        }
        if (v0 == v1) {
            // Equal values fall back to the text comparison. For these modes that compares empty
            // strings, so only kind 3 pairs get ordered further, by genre.
            return sorter.compareByField(left, right);
        } else {
            // For example, years 2001 and 1999 give -1, placing 2001 first.
            cmp = (v0 < v1) ? 1 : -1; // larger values first
        }

        // reverse the direction if needed
        if (sorter.reverse) {
            cmp = -cmp;
        }

        return cmp;
    }
}
