/*
 * Turns a tap on a row of the activity's list dialog into a click: the dialog is dismissed, then
 * the row index goes to activity.onClick with true.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.AdapterView;

class DialogItemClickListener implements AdapterView.OnItemClickListener
{
	final LibraryActivity activity;

	DialogItemClickListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onItemClick(AdapterView parent, View v, int index, long id) 
	{
		// Trigger click event
		activity.dialog.dismiss();
		activity.onClick(index, true);
	}
}
