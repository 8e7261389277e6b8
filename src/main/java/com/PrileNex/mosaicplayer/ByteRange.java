package com.PrileNex.mosaicplayer;

/**
 * Span of length bytes starting at offset; length is int, offset is long.
 */
public class ByteRange {
    public int length;
    public long offset;
}
