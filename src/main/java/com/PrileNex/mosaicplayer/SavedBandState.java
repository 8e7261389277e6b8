package com.PrileNex.mosaicplayer;

/**
 * Unnamed states are keyed by positionId; custom presets by presetName, with positionId -1.
 */
public class SavedBandState {
	long positionId;
	String presetName;
	short[] bandLevels;
}
