package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

/**
 * Accepts any button and takes no action.
 */
class NoOpDialogListener2 implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	
	NoOpDialogListener2(LibraryActivity act)
	{
		activity = act;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
	}
}
