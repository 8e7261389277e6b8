/*
 * Dispatches an options dialog choice: 0 opens the rename dialog, 1 the delete dialog, and other
 * indices are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class OptionsDialogListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	
	OptionsDialogListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		switch (which)
		{
			case 0:
				activity.showRenameDialog();
				break;
			case 1:
				activity.showDeleteDialog();
				break;
		}
	}
}
