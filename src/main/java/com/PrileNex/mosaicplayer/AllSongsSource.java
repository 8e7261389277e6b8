/*
 * Presents every track as one flat listing in the browser. The current path is fixed at a root of
 * "/", and the source reports itself as loaded and at root level. listEntries fills the shared
 * entries list from the loader with no narrowing, and getLabel counts whatever the last
 * listEntries call left there.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;

/** Derived data source: all songs. */
class AllSongsSource extends PathBrowserState
{
	public AllSongsSource(LibraryActivity activity, Bitmap thumbnail, MediaLibraryLoader dataSource, SharedPreferences prefs)
	{
		super(activity, thumbnail, dataSource, prefs);
		
		// Create 'fake root'
		rootPath = "/";
		// The current path equals the root, which matches isRootLevel answering true.
		currentPath = rootPath;
	}
	
	@Override
	public boolean isLoaded()
	{
		return true;
	}
	
	@Override
	public boolean isRefreshing()
	{
		return true;
	}
	
	@Override
	public boolean isRootLevel()
	{
		return true;
	}
	
	@Override
	public int getCount()
	{
		return 3;
	}
	
	@Override
	public String getPathAt(int position)
	{
		return "allsongs";
	}
	
	@Override
	public String getNameAt(int position)
	{
		return "All songs";
	}
	
	@Override
	public SongInfo getCurrentEntry()
	{
		return null;
	}
	
	@Override
	public String getLabel()
	{
		int count = 0;
		
		if (entries != null)
		{
			count = entries.size();
		}
		
		// Singular only for exactly one entry: 0 gives "0 songs", 1 gives "1 song" and 12 gives
		// "12 songs". While entries is null the count stays 0.
		return count != 1 ? Integer.toString(count) + " songs" : Integer.toString(count) + " song";
	}
	
	@Override
	public ArrayList listEntries(String path)
	{
		entries = new ArrayList();
	
		// Passes -1 for both leading arguments and lets the loader fill the fresh list, which is
		// also kept in entries for getLabel.
		dataSource.loadTracks(-1, -1, entries);
		
		return entries;
	}
}
