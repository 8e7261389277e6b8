package com.PrileNex.mosaicplayer;

/**
 * Mutable record of one media row's id, position, type, flags and date added.
 */
public class MediaRow {
    public int flags;
    public int position;
    public long id;
    public long dateAdded;
    public int type;
}
