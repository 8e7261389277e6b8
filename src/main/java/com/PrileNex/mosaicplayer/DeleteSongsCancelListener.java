/*
 * Button listener for the delete-songs dialog. It stores the activity, but onClick does nothing,
 * so closing is left to the dialog.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

/**
 * Accepts any button and takes no action.
 */
class DeleteSongsCancelListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	
	DeleteSongsCancelListener(LibraryActivity act)
	{
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
