/*
 * Plain holder for stored effect settings, filled by EqualizerManager's constructor.
 */
package com.PrileNex.mosaicplayer;

public class EqualizerSettings {
	public boolean enabled;
	public String presetName;
	public int reverbPreset;
	public int virtualizerStrength;
	public int bassBoostStrength;
}
