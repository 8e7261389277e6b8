/*
 * Filters the adapter's rows by a case-insensitive substring: performFiltering builds the matching
 * list from allItems, and publishResults clears the adapter and refills it. Because allItems is a
 * separate copy, clearing the adapter does not lose the items being re-added.
 */
package com.PrileNex.mosaicplayer;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

public class LibraryFilter extends Filter
{
	final LibraryBaseAdapter owner;
	protected LibraryFilter(LibraryBaseAdapter _owner)
	{
		super();
		owner = _owner;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint)
	{
		// The query and the searched fields are both lowercased with the default locale, so a
		// query of Rock matches a genre of Hard Rock.
		constraint = constraint.toString().toLowerCase(Locale.getDefault());
		FilterResults result = new FilterResults();
		if (constraint != null && constraint.toString().length() > 0)
		{
			ArrayList<SongInfo> filteredItems = new ArrayList<SongInfo>();

			// Iterate over the original list
			int size = owner.allItems.size();
			for (int i = 0; i < size; i++)
			{
				SongInfo o = (SongInfo) owner.allItems.get(i);

				try
				{
					// Folders and kind 5 match on name, songs on genre, artists on artist and
					// albums on album. These kinds don't overlap, so no item is added twice, and
					// other kinds never match a non-empty query.
					if (o.kind == 0 || o.kind == 5)
						if (o.name != null && o.name.toLowerCase(Locale.getDefault()).contains(constraint)) filteredItems.add(o);

					if (o.kind == 3)
					{
						boolean match = false;
						if (o.genre != null && o.genre.toLowerCase(Locale.getDefault()).contains(constraint)) match = true;

						if (match) filteredItems.add(o);
					}
					else if (o.kind == 1)
					{
						boolean match = false;
						if (o.artist != null && o.artist.toLowerCase(Locale.getDefault()).contains(constraint)) match = true;

						if (match) filteredItems.add(o);
					}
					else if (o.kind == 2)
					{
						boolean match = false;
						if (o.album != null && o.album.toLowerCase(Locale.getDefault()).contains(constraint)) match = true;

						if (match) filteredItems.add(o);
					}
				}
				catch (Exception e)
				{
				}
			}

			result.count = filteredItems.size();
			result.values = filteredItems;
		}
		else
		{
			// No filter so we just take all items
			synchronized (this)
			{
				// An empty query returns allItems itself as the new row list.
				result.values = owner.allItems;
				result.count = owner.allItems.size();
			}
		}
		return result;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results)
	{
		owner.clear();

		if (results.values != null)
		{
			// We have filtered objects
			ArrayList<SongInfo> filteredItems = (ArrayList<SongInfo>) results.values;

			owner.notifyDataSetInvalidated();
			int size = filteredItems.size();
			for (int i = 0; i < size; i++)
				owner.add(filteredItems.get(i));
			owner.notifyDataSetInvalidated();
		}
	}
}
