/*
 * Orders SongInfo entries by name in the reverse of the owner's EntrySorter order by negating
 * compareStrings; MusicCategoryBrowser sorts its group list with it.
 */
package com.PrileNex.mosaicplayer;

import java.util.Comparator;

class ReverseItemComparator implements Comparator {
	final MusicCategoryBrowser owner;

	ReverseItemComparator(MusicCategoryBrowser owner) {
		this.owner = owner;
	}

	@Override public int compare(Object lobj, Object robj) {
		SongInfo lez = (SongInfo)lobj;
		SongInfo rez = (SongInfo)robj;
		return compareReversed(lez, rez);
	}
	
	public int compareReversed(SongInfo ez1, SongInfo ez2) {
		return -owner.collator.compareStrings(ez1.name, ez2.name);
	}
	
}
