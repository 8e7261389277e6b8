/*
 * Mutable holder with no logic; callers set both public fields directly.
 */
package com.PrileNex.mosaicplayer;

/**
 * One cue point: a position in ms within the song songId; position is int, songId is long.
 */
public class CuePoint {
    public int position;
    public long songId;
}
