/*
 * Responds to a dialog choice for the stored song: index 0 forwards it to confirmRemoveFromQueue
 * on the activity, and other indices do nothing.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class ConfirmRemoveListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	ConfirmRemoveListener(LibraryActivity act, SongInfo selectedItem)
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
