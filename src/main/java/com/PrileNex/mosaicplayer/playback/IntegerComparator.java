package com.PrileNex.mosaicplayer.playback;

import java.util.Comparator;

/**
 * Sorts cue points ascending. Elements must be Integer, or the cast throws.
 */
class IntegerComparator implements Comparator {
	final PlaybackQueue owner;
	IntegerComparator(PlaybackQueue owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareIntegers((Integer)arg0, (Integer)arg1);
	}
	
	public int compareIntegers(Integer x, Integer y) {
		return x.compareTo(y);
	};
}
