package com.PrileNex.mosaicplayer;

import java.util.Comparator;

class MostPlayedComparator implements Comparator {
	final MostPlayedPage page;

	MostPlayedComparator(MostPlayedPage page)	{
		this.page = page;
	}

	public int compare(Object row1, Object row2)	{
		return compareByPlayTime((MediaRow)row1, (MediaRow)row2);
	}

	/**
	 * Sorts by play time, largest first. Equal play times compare as 0.
	 */
	public int compareByPlayTime(MediaRow song1, MediaRow song2) {
		if(song1.playTime == song2.playTime)
			return 0;
		return song1.playTime >= song2.playTime ? -1 : 1;
	}
}
