/*
 * One download or lookup: sources still to report, files found, collected results.
 */
package com.PrileNex.artworkprovider;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadRequest {
	String artist;
	String album;
	int pendingSources;
	int foundCount;
	WeakReference callback;
	ArrayList artistMatches;
	ArrayList albumItems;
}
