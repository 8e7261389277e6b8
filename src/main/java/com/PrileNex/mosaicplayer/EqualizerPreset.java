package com.PrileNex.mosaicplayer;

/**
 * A preset list entry; custom marks a saved custom preset, not a system preset.
 */
public class EqualizerPreset {
	CharSequence name;
	boolean custom;
}
