/*
 * Orders songs by descending modifiedTime for RecentCollection.
 */
package com.PrileNex.mosaicplayer;

import java.util.Comparator;

class RecentComparator implements Comparator {
    final RecentCollection host;

    RecentComparator(RecentCollection host) {
        this.host = host;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByDate((SongInfo) object1, (SongInfo) object2);
    }

    // newest first
    public int compareByDate(SongInfo object1, SongInfo object2) {
        if (object1.modifiedTime == object2.modifiedTime) {
            return 0;
        }
        // A larger modifiedTime on object1 returns -1 and sorts it first; equal times return 0, so
        // the stable Collections.sort keeps them in load order.
        if (object1.modifiedTime < object2.modifiedTime) {
            return 1;
        }
        return -1;
    }
}
