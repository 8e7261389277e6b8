package com.PrileNex.mosaicplayer;

/**
 * Effect settings kept through PlayerSettings; presetName may be null.
 */
public class EqualizerSettings {
	public boolean enabled;
	public String presetName;
	public int unusedLevel;
	public int virtualizerStrength;
	public int bassBoostStrength;
}
