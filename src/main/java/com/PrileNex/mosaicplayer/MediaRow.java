package com.PrileNex.mosaicplayer;

/**
 * Mutable record of one song's stats: id, rating, play count, total play time (ms) and last played.
 */
public class MediaRow {
    public int playTime;
    public int rating;
    public long songId;
    public long lastPlayed;
    public int playCount;
}
