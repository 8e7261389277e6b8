package com.PrileNex.mosaicplayer;

/**
 * Unnamed states are keyed by playlistId; custom presets by presetName, with playlistId -1.
 */
public class SavedBandState {
	long playlistId;
	String presetName;
	short[] bandLevels;
}
