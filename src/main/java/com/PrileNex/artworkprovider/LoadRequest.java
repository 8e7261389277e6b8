/*
 * One queued disk decode: ids, names, size, memory-cache skip flag.
 */
package com.PrileNex.artworkprovider;

class LoadRequest {
	int artistId;
	int albumId;
	boolean skipStore;
	ImageSize size;
	String album;
	String artist;

}
