/*
 * Tallies songs added, skipped and failed during one playlist import.
 */
package com.PrileNex.mosaicplayer.playback;

class ImportStats {

	int added;
	int skipped;
	int errors;
}
