/*
 * Owns the library view's shared state and sets up its GridView. setupView picks the column count
 * and installs either a DetailListAdapter for the list modes or a GridAdapter for grid mode. The
 * adapters and draw listeners read the context, inflater, icons, itemWidth and listener back
 * through their owner field. refresh and filterItems act on whichever adapter setupView installed,
 * and they do nothing before its first call. The bind methods fill row text by item kind, and
 * setItemSelected updates a row's check box and selection look.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ImageUtils;

import java.util.ArrayList;

public class LibraryListBuilder
{
	Context		context;
	private Resources					resources;
	protected LayoutInflater			inflater;
	protected ArrayAdapter				adapter;
	protected GridView					gridView;
	/**
	 * This field is static, so every builder shares the last column count that setupView set.
	 */
	public static int					columnCount;
	/**
	 * The width in px of a grid tile; it is set only in grid mode and read by GridAdapter when it
	 * inflates tiles.
	 */
	protected int						itemWidth;
	protected Handler					handler	= null;
	protected Bitmap folderIcon, genreIcon, mostPlayedIcon, ratingIcon, cueIcon, recentIcon, playlistIcon, searchIcon; 
	private Bitmap					unknownArtistIcon, unknownAlbumIcon, unknownSongIcon;
	private AppController						artworkCache;
	protected boolean			showSongs;
	protected TileActionListener listener;
	private boolean					gridMode;

	// Constructor
	public LibraryListBuilder(Context _context)
	{
		context = _context;
		resources = context.getResources();

		handler = new Handler();
		inflater = LayoutInflater.from(context);

		folderIcon = BitmapFactory.decodeResource(resources, R.drawable.folder);
		genreIcon = BitmapFactory.decodeResource(resources, R.drawable.genre);
		mostPlayedIcon = BitmapFactory.decodeResource(resources, R.drawable.mostplayed);
		ratingIcon = BitmapFactory.decodeResource(resources, R.drawable.rating);
		cueIcon = BitmapFactory.decodeResource(resources, R.drawable.cue);
		recentIcon = BitmapFactory.decodeResource(resources, R.drawable.recent);
		playlistIcon = BitmapFactory.decodeResource(resources, R.drawable.playlist);
		searchIcon = BitmapFactory.decodeResource(resources, R.drawable.search);

		artworkCache = AppController.getInstance(context);
		unknownArtistIcon = artworkCache.getArtworkProvider().getDefaultBitmap();
		unknownAlbumIcon = artworkCache.getArtworkProvider().getSecondaryBitmap();
		unknownSongIcon = artworkCache.getArtworkProvider().getTertiaryBitmap();
	}

	// Item kinds: 0 folder, 1 artist, 2 album, 3 song, 4 genre
	protected Bitmap getIcon(SongInfo library)
	{
		// Folders and kind 4 get their bundled icons. Artists and albums with a null name get the
		// provider's default and secondary bitmaps, and every song gets the tertiary bitmap.
		// Anything else, such as an artist with a name, gets null.
		return (library.kind == 0) ? folderIcon : (library.kind == 4) ? genreIcon : (library.kind == 1 && library.artist == null) ? unknownArtistIcon : (library.kind == 2 && library.album == null) ? unknownAlbumIcon : (library.kind == 3) ? unknownSongIcon : null;
	}

	public void setListener(TileActionListener _listener)
	{
		listener = _listener;
	}

	public void setShowSongs(boolean _showSongs)
	{
		this.showSongs = _showSongs;
	}

	public void refresh()
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	public void filterItems(String filter)
	{
		if (adapter != null)
			adapter.getFilter().filter(filter);
	}

	/**
	 * line0 gets the genre field, and line1 gets the artist, or the unknown-artist string when the
	 * artist is null.
	 */
	public void bindTwoLines(SongInfo library, TextView line0, TextView line1)
	{
		// We display the artist name. If the artist name is null, we show a specific text
		String artistName = library.artist;
		if (artistName == null)
			artistName = context.getResources().getString(R.string.unknown_artist);

		line0.setText(library.genre);
		line1.setText(artistName);
	}

	/**
	 * Fills up to three text views from an item's counters, by kind; each noun gets an s unless
	 * its count is 1. Kinds 1 and 2 leave line2 untouched, and in the detail list that view is
	 * hidden for those kinds.
	 */
	public void bindThreeLines(SongInfo library, TextView line0, TextView line1, TextView line2)
	{
		// If the artist name is null, we show a specific text
		String artistName = library.artist;
		if (artistName == null)
			artistName = context.getResources().getString(R.string.unknown_artist);

		String moreInfoLine = "";
		// For an artist, display number of albums + number of songs
		if (library.kind == 1)
		{
			String ss0 = "";
			String ss1 = "";
			if (library.durationSec != 1)
				ss0 = "s";
			if (library.rank != 1)
				ss1 = "s";
			line0.setText(artistName);
			// For artists, the album count comes from durationSec and the song count from rank:
			// durationSec 1 and rank 12 give "1 album, 12 songs".
			line1.setText(String.format("%d album%s, %d song%s", library.durationSec, ss0, library.rank, ss1));
		}
		else if (library.kind == 2)
		{
			String ss0 = "";
			String ss1 = "";
			if (library.rank != 1)
				ss0 = "s";
			if (library.durationSec != 1)
				ss1 = "s";
			// A negative albumIndex marks the all-songs entry: rank 12 and durationSec 3 give "12
			// songs in 3 albums".
			if (library.albumIndex < 0)
			{
				line0.setText(context.getResources().getString(R.string.all_songs));
				line1.setText(String.format("%d song%s in %d album%s", library.rank, ss0, library.durationSec, ss1));
			}
			else
			{
				line0.setText(library.album);
				line1.setText(String.format("%s\n%d song%s in the album", artistName, library.rank, ss0));
			}
		}
		else if (library.kind == 0)
		{
			line0.setText(library.name);
			// Zero counts are left out: order 2 and rank 1 give "2 folders, 1 song", while order 0
			// and rank 0 give an empty line.
			if (library.order > 0)
			{
				moreInfoLine += library.order + " folder";
				if (library.order != 1)
					moreInfoLine += "s";
			}
			if (library.rank > 0)
			{
				if (moreInfoLine.length() > 0)
					moreInfoLine += ", ";
				moreInfoLine += library.rank + " song";
				if (library.rank != 1)
					moreInfoLine += "s";
			}
			line1.setText(moreInfoLine);
			line2.setText("");
		}
		else if (library.kind == 4 || library.kind == 5)
		{
			if (library.name != null)
				line0.setText(library.name);
			else
				line0.setText("All songs");
			if (library.durationSec > 0)
			{
				moreInfoLine += library.durationSec + " album";
				if (library.durationSec != 1)
					moreInfoLine += "s";
			}
			if (library.rank > 0)
			{
				if (moreInfoLine.length() > 0)
					moreInfoLine += ", ";
				moreInfoLine += library.rank + " song";
				if (library.rank != 1)
					moreInfoLine += "s";
			}
			line1.setText(moreInfoLine);
			line2.setText("");
		}
		else if (library.kind == 6)
		{
			line0.setText(library.name);
			line1.setText("");
			line2.setText("");
		}
		else if (library.kind == 3)
		{
			line0.setText(library.genre);
			String line = "";
			if (library.artist != null)
				line = library.artist;
			if (library.album != null)
				line += "\n" + library.album;
			line1.setText(line);
			// line2 may be null here, so it is checked first; it gets playCount divided by 1000,
			// formatted by ImageUtils.formatDuration.
			if (line2 != null)
				line2.setText(ImageUtils.formatDuration(library.playCount / 1000));
		}

	}

	public void setupView(GridView gridView, int displayMode, boolean showSongs, ArrayList items)
	{
		Resources resources = context.getResources();

		int orientation = resources.getConfiguration().orientation;
		int screenSize = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		// Remember state
		this.gridView = gridView;
		// Detaches the previous adapter first; a new adapter of the chosen kind replaces it below.
		adapter = null;
		boolean wasGridMode = gridMode;
		
		gridView.setAdapter(null);
		columnCount = 1;

		// Modes 0 and 2 use the detail list. Mode 2 always has one column, while mode 0 uses 3, 2
		// or 1 columns for extra-large, large or other screens, plus one more in landscape.
		if (displayMode == 0 || displayMode == 2)
		{
			columnCount = 1;
			gridMode = false;
			if (displayMode == 0)
			{
				switch (screenSize)
				{
					case Configuration.SCREENLAYOUT_SIZE_XLARGE:
						columnCount = 3;
						break;
					case Configuration.SCREENLAYOUT_SIZE_LARGE:
						columnCount = 2;
						break;
					default:
						columnCount = 1;
						break;
				}
				if (orientation == Configuration.ORIENTATION_LANDSCAPE)
					columnCount++;
			}

			gridView.setNumColumns(columnCount);
			gridView.setHorizontalSpacing((int) resources.getDimension(R.dimen.lib_paddingh));
			gridView.setVerticalSpacing(0);
			adapter = new DetailListAdapter(this, items, showSongs);
			gridView.setAdapter(adapter);
			
		}
		else if (displayMode == 1)
		{
			// Grid mode uses 4, 3 or 2 columns by screen size, plus one more in landscape.
			gridMode = true;
			columnCount = 2;
			switch (screenSize)
			{
				case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					columnCount = 4;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					columnCount = 3;
					break;
				default:
					columnCount = 2;
					break;
			}
			if (orientation == Configuration.ORIENTATION_LANDSCAPE)
				columnCount++;
			int h_padding = (int) resources.getDimension(R.dimen.lib_paddingh);
			// Subtracts the padding on both outer edges and between columns, then divides: a width
			// of 1080, padding of 16 and 3 columns give (1080 - 64) / 3 = 338 px. getWidth returns
			// 0 before the grid is laid out.
			itemWidth = gridView.getWidth() - h_padding * (columnCount + 1);
			itemWidth = itemWidth / columnCount;

			gridView.setNumColumns(columnCount);
			gridView.setHorizontalSpacing(h_padding);
			gridView.setVerticalSpacing(h_padding);
			adapter = new GridAdapter(this, items, showSongs);
			gridView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();

		// Scrolls back to the first item after each setup.
		gridView.setSelection(0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	void setItemSelected(View view, boolean isSelected, boolean immediate)
	{
		// Both row layouts contain cbSelect, so this works in either mode.
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.cbSelect);
		checkBox.setChecked(isSelected);

		if (gridMode)
			view.findViewById(R.id.avArtwork).invalidate();
		else
		{
			DetailViewHolder details = (DetailViewHolder) view.getTag();
			// Avoid updating the isSelected state if it is the same as before
			if (!(isSelected && details.selectedState == 1) && !(!isSelected && details.selectedState == 0))
			{
				details.selectedState = (isSelected) ? 1 : 0;
				// setBackground(Drawable) is only available from API level 16 (JELLY_BEAN)
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN)
				{
					if (isSelected)
					{
						details.innerLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.gradient));
						// getView sets the divider's visibility before calling here, so only song
						// rows get their divider background swapped.
						if (details.divider.getVisibility() == View.VISIBLE)
							details.divider.setBackgroundDrawable(resources.getDrawable(R.drawable.separatorgradientsel));
					}
					else
					{
						details.innerLayout.setBackgroundDrawable(resources.getDrawable(R.drawable.libitem));
						if (details.divider.getVisibility() == View.VISIBLE)
							details.divider.setBackgroundDrawable(resources.getDrawable(R.drawable.separatorgradient));
					}
				}
				else
				{
					if (isSelected)
					{
						details.innerLayout.setBackground(resources.getDrawable(R.drawable.gradient));
						if (details.divider.getVisibility() == View.VISIBLE)
							details.divider.setBackground(resources.getDrawable(R.drawable.separatorgradientsel));
					}
					else
					{
						details.innerLayout.setBackground(resources.getDrawable(R.drawable.libitem));
						if (details.divider.getVisibility() == View.VISIBLE)
							details.divider.setBackground(resources.getDrawable(R.drawable.separatorgradient));
					}
				}
			}
		}
	}
}
