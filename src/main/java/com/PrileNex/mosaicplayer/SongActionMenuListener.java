/*
 * Maps song action menu choices: 0 opens the album page and 1 the artist page, both for the
 * activity's selectedItem at click time. Choice 2 opens artwork management and 3 calls
 * confirmRemoveFromQueue, both for the stored song.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class SongActionMenuListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	SongActionMenuListener(LibraryActivity act, SongInfo selectedItem)
	{
		activity = act;
		item = selectedItem;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0:
				LibraryDisplayActivity.openAlbumPage(activity, activity.selectedItem.artistIndex, activity.selectedItem.artist, activity.selectedItem.albumIndex, activity.selectedItem.album);
				break;
			case 1:
				LibraryDisplayActivity.openArtistPage(activity, activity.selectedItem.artistIndex, activity.selectedItem.artist);
				break;
			case 2:
				ImageBrowserActivity.showManageDialog(activity, activity.artworkRefresher, item);
				break;
			case 3:
				activity.confirmRemoveFromQueue(item);
				break;
		}
	}
}
