/*
 * Acts on a dialog choice for the song given at construction: only index 0 does anything, passing
 * that song to the activity's confirmRemoveFromQueue.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	ConfirmDeleteListener(LibraryActivity act, SongInfo selectedItem)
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
