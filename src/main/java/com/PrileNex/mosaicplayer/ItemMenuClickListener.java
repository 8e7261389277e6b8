/*
 * Maps item menu choices: 0 opens the artist page, 1 opens artwork management for the stored song,
 * and 2 sends that song to confirmRemoveFromQueue.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class ItemMenuClickListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	ItemMenuClickListener(LibraryActivity act, SongInfo selectedItem)
	{
		activity = act;
		item = selectedItem;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0:
				// Reads the activity's selectedItem at click time rather than the song stored in
				// this listener.
				LibraryDisplayActivity.openArtistPage(activity, activity.selectedItem.artistIndex, activity.selectedItem.artist);
				break;
			case 1:
				ImageBrowserActivity.showManageDialog(activity, activity.artworkRefresher, item);
				break;
			case 2:
				activity.confirmRemoveFromQueue(item);
				break;
		}
	}
}
