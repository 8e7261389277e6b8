/*
 * Handles a dialog button for the stored song: choice 0 hands it to the activity's
 * confirmRemoveFromQueue, and any other index is ignored.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class ConfirmDeleteSongListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	ConfirmDeleteSongListener(LibraryActivity act, SongInfo selectedItem)
	{
		activity = act;
		item = selectedItem;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0:
				activity.confirmRemoveFromQueue(item);
				break;
		}
	}
	
}
