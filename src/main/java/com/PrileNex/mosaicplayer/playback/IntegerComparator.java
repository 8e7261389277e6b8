/*
 * Orders Integer values ascending; the queue uses it to keep cue points sorted.
 */
package com.PrileNex.mosaicplayer.playback;

import java.util.Comparator;

class IntegerComparator implements Comparator {
	final PlaybackQueue owner;
	IntegerComparator(PlaybackQueue owner) {
		this.owner = owner;
	}
	
	@Override
	public int compare(Object first, Object second) {
		// Anything other than an Integer throws ClassCastException.
		return compareIntegers((Integer)first, (Integer)second);
	}
	
	public int compareIntegers(Integer x, Integer y) {
		return x.compareTo(y);
	};
}
