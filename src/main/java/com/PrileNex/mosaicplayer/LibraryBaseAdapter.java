/*
 * Common base of both library adapters. It stores the builder and the showSongs flag, and it
 * shares one tile click listener and one check-box click listener among all rows. It also keeps
 * allItems, a copy of the initial list that LibraryFilter searches. The filter is created lazily
 * and then reused.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

abstract class LibraryBaseAdapter extends ArrayAdapter
{
	final LibraryListBuilder	owner;
	protected boolean			showSongs;

	public View.OnClickListener itemClickListener = new TileClickListener(this);
	public View.OnClickListener checkClickListener = new CheckClickListener(this);

	ArrayList					allItems;
	private LibraryFilter		filter = null;
	public LibraryBaseAdapter(LibraryListBuilder _owner, List adapterList, boolean _showSongs)
	{
		super(_owner.context, 0, adapterList);
		owner = _owner;
		showSongs = _showSongs;
		allItems = new ArrayList();
		allItems.addAll(adapterList);

		owner.context.getResources();
	}

	@Override
	public Filter getFilter()
	{
		if (filter == null)
			filter = new LibraryFilter(this);
		return filter;
	}
}
