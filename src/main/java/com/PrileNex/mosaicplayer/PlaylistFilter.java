/*
 * Filters the adapter's playlist by a case-insensitive title match. performFiltering builds the
 * result list from adapter.items, and publishResults installs it as adapter.filteredItems and
 * tells the list view to rebuild.
 */
package com.PrileNex.mosaicplayer;

import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlaylistFilter extends Filter {
    final PlaylistAdapter adapter;

    protected PlaylistFilter(PlaylistAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // The constraint and each title are lowercased with the default locale, so "ab" matches a
        // title "Cabin".
        constraint = constraint.toString().toLowerCase(Locale.getDefault());
        FilterResults results = new FilterResults();
        if (constraint!=null && constraint.toString().length() > 0)  {
            ArrayList<com.PrileNex.mosaicplayer.playback.PlaylistItemDao> filterItems = new ArrayList<com.PrileNex.mosaicplayer.playback.PlaylistItemDao>();
            com.PrileNex.mosaicplayer.playback.PlaylistItemDao item;
            int count = adapter.items.size();
            for (int i=0; i<count; i++) {
                item = (com.PrileNex.mosaicplayer.playback.PlaylistItemDao)adapter.items.get(i);
                try {
                    // Items with a null title never match; an exception on one item skips only
                    // that item.
                    final boolean matches = item.title!=null && item.title.toLowerCase(Locale.getDefault()).contains(constraint);
                    if (matches) {
                        filterItems.add(item);
                    }
                } catch (Exception ex) {
                }
            }
            results.count = filterItems.size();
            results.values = filterItems;
        } else {
            // An empty constraint returns the items list itself, not a new list, so the adapter
            // shows the full playlist again.
            synchronized (this) {
                results.values = adapter.items;
                results.count = adapter.items.size();
            }
        }
        return results;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        adapter.filteredItems = (List<com.PrileNex.mosaicplayer.playback.PlaylistItemDao>)results.values;
        adapter.notifyDataSetInvalidated();
    }

}
