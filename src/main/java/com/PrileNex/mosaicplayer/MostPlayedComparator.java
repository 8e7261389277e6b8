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
	 * Sorts by play time, largest first. Equal play times compare as 0.
	 */
	public int compareByPlayCount(MediaRow song1, MediaRow song2) {
		if(song1.playTime == song2.playTime)
			return 0;
		return song1.playTime >= song2.playTime ? -1 : 1;
	}
}
