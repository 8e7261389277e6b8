/*
 * One memory-cache slot: bitmap, ids, age and decode size.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

public class CacheEntry {
	Bitmap bitmap;
	int artistId;
	int albumId;
	int age;
	ImageSize sizeSpec = new ImageSize();
}
