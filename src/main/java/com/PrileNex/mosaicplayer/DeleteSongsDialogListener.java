/*
 * Whatever dialog choice is made, this shows a spinner and starts deletion of the chosen song
 * through PlayerDatabase. It hands over the spinner and a DeleteCompleteCallback built from this
 * listener.
 */
package com.PrileNex.mosaicplayer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class DeleteSongsDialogListener implements DialogInterface.OnClickListener
{
	final LibraryActivity activity;
	final SongInfo item;
	
	DeleteSongsDialogListener(LibraryActivity act, SongInfo selectedItem)
	{
		activity = act;
		item = selectedItem;
	}
	
	public void onClick(DialogInterface dialog, int which)
	{
		ProgressDialog progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(activity.getResources().getString(R.string.pleasewait));
		progressDialog.setMessage("Deleting songs...");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		
		// The spinner cannot be cancelled and is handed to startDeleteTask together with the completion
		// callback.
		progressDialog.show();
		
		// The callback keeps this listener and reads its activity field to clear both caches and
		// reopen the browser after deletion.
		PlayerDatabase.startDeleteTask(activity, item, progressDialog, new DeleteCompleteCallback(this));
	}
}
