/*
 * Turns an artwork search result into grid items: every image URL from the album matches, then
 * from the artist items, becomes an ImageItem appended to the activity's results list. It then
 * hides the progress dialog and starts an ImageLoaderThread and refreshes the grid if the list has
 * anything, or shows a toast if not. Either way it re-enables the search inputs.
 */
package com.PrileNex.mosaicplayer;

import android.widget.Toast;

import com.PrileNex.artworkprovider.ArtworkItem;
import com.PrileNex.artworkprovider.ArtworkMatch;
import com.PrileNex.artworkprovider.ItemsCallback;

class ArtworkResultHandler implements ItemsCallback
{
	final ImageBrowserActivity activity;

	ArtworkResultHandler(ImageBrowserActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onResults(String artist, String album, ArtworkMatch[] albums, ArtworkItem[] artists)
	{
		// Null arrays and entries with null imageUrls are skipped, and only url is set on each new
		// item.
		if (albums != null)
			for (int i = 0; i < albums.length; i++)
				if (albums[i].imageUrls != null)
					for (int j = 0; j < albums[i].imageUrls.length; j++)
					{
						ImageItem newitem = new ImageItem();
						newitem.url = albums[i].imageUrls[j];
						activity.results.add(newitem);
					}
		if (artists != null)
			for (int i = 0; i < artists.length; i++)
				if (artists[i].imageUrls != null)
					for (int j = 0; j < artists[i].imageUrls.length; j++)
					{
						ImageItem newitem = new ImageItem();
						newitem.url = artists[i].imageUrls[j];
						activity.results.add(newitem);
					}
		activity.progressDialog.hide();

		// The list is not cleared here, so items added before this call also count.
		if (activity.results.size() > 0)
		{
			activity.searchThread = new ImageLoaderThread(activity);
			activity.searchThread.start();
			activity.gridAdapter.notifyDataSetChanged();
			activity.galleryGrid.setAdapter(activity.gridAdapter);
		}
		else
		{
			Toast.makeText(activity, "No results.", Toast.LENGTH_SHORT).show();
		}

		activity.artistField.setEnabled(true);
		if (activity.albumField != null)
			activity.albumField.setEnabled(true);
		activity.searchButton.setEnabled(true);
	}
}
