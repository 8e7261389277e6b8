package com.PrileNex.mosaicplayer;

import java.util.Comparator;

class MostPlayedComparator implements Comparator {
	final MostPlayedPage page;

	MostPlayedComparator(MostPlayedPage mostplayedpage)	{
		page = mostplayedpage;
	}

	public int compare(Object obj, Object obj1)	{
		return compareByPlayCount((MediaRow)obj, (MediaRow)obj1);
	}

	/**
	 * Sorts by flags, largest first. Equal flags compare as 0.
	 */
	public int compareByPlayCount(MediaRow song1, MediaRow song2) {
		if(song1.flags == song2.flags)
			return 0;
		return song1.flags >= song2.flags ? -1 : 1;
	}
}
