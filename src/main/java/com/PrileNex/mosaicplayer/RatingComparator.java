/*
 * Orders songs by ascending sizeKb for RatingCollection's list.
 */
package com.PrileNex.mosaicplayer;

import java.util.Comparator;

class RatingComparator implements Comparator {
    final RatingCollection host;

    RatingComparator(RatingCollection host) {
        this.host = host;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareByRating((SongInfo) object1, (SongInfo) object2);
    }

    public int compareByRating(SongInfo object1, SongInfo object2) {
        // Equal sizeKb returns 0, so the stable Collections.sort keeps ties in load order; a
        // smaller sizeKb sorts first.
        if (object1.sizeKb == object2.sizeKb) {
            return 0;
        }
        if (object1.sizeKb > object2.sizeKb) {
            return 1;
        }
        return -1;
    }
}
