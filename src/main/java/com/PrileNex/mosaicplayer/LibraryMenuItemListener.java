/*
 * Handles a choice in the activity's main menu dialog. The action code is read from the width
 * field of the PendingImage at the tapped index, and the dialog is dismissed. Then 1 opens
 * settings, 2 shows a sort dialog, 3 toggles search visibility and 4 finishes the activity.
 */
package com.PrileNex.mosaicplayer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class LibraryMenuItemListener implements  AdapterView.OnItemClickListener
{
	final LibraryActivity activity;
	
	LibraryMenuItemListener(LibraryActivity act)
	{
		activity = act;
	}
	
	public void onItemClick(AdapterView parent, View v, int index, long id) 
	{
		PendingImage entry = (PendingImage) activity.currentAdapterItems.get(index);
		
		int action = entry.width;
		
		activity.dialog.dismiss();
		
		switch (action)
		{
			case 1:
				Intent settingsIntent = new Intent(activity, LibSettings.class);
				activity.startActivity(settingsIntent);
				break;
			case 2:
				if (activity.currentBrowser != activity.searchBrowser)
				{
					// The browser's getCount result picks the dialog: 1 basic, 2 artist, 4 simple,
					// and 0 or 3 full. Other values show nothing.
					int sortMode = activity.currentBrowser.getCount();

					if (sortMode == 1)
					{
						activity.showSortDialogBasic();
					}
					
					if (sortMode == 2)
					{
						activity.showSortDialogArtist();
					}
					
					if (sortMode == 4)
					{
						activity.showSortDialogSimple();
					}
					
					if (sortMode == 0)
					{
						activity.showSortDialogFull();
					}
					
					if(sortMode == 3)
					{
						activity.showSortDialogFull();
					}
				}
				break;
			case 3:
				// The new setting is the opposite of the filter holder's current visibility. It is
				// stored before updateHeaderVisibility applies it.
				boolean searchVisible = activity.filterHolder.getVisibility() == View.VISIBLE;
				searchVisible = (searchVisible == false);
				
				// Update settings
				LibSettings.setSearchVisible(activity, searchVisible);
				
				// Apply setting
				activity.updateHeaderVisibility();
				break;
			case 4:
				activity.finish();
				break;
		}
	}
}
