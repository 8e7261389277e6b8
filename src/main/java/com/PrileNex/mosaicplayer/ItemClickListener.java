/*
 * Toggles selection of the song stored in the clicked view's tag and marks the view's parent
 * accordingly. Then it refreshes the activity's selection state; views with no tag are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class ItemClickListener implements View.OnClickListener
{
	final LibraryActivity activity;
	
	ItemClickListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onClick(View v)
	{
		SongInfo item = (SongInfo) v.getTag();

		if (item != null)
		{
			item.toggleSelected();
			activity.listController.setItemSelected((View) v.getParent(), item.isSelected(), true);
			activity.updateSelectedItems();
		}
	}
}
