/*
 * Reacts to tile events from the library grid. A selected tile becomes the now-playing item,
 * replacing the history and handing its details to the player as a temporary item. Clicks are
 * routed by item kind and current browser: the search browser switches to the artist, album or
 * genre browser before opening, while other browsers remember scroll position and open the item.
 * Header mode turns a click into a selection toggle, and long clicks toggle selection
 * unconditionally.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class LibraryItemListener implements TileActionListener
{
	final LibraryActivity activity;
	
	LibraryItemListener(LibraryActivity act)
	{
		activity = act;
	}
	
	@Override
	public void onTileSelected(SongInfo item)
	{
		activity.nowPlayingItem = new SongInfo(item);
		activity.nowPlayingItem.selected = true;
	
		// History is reset so it holds only the new now-playing item.
		activity.historyList.clear();
		activity.historyList.add(activity.nowPlayingItem);
		
		activity.libraryCore.getPlayer().setTempItem(item.id, item.playCount, item.artistIndex, item.artist, item.albumIndex, item.album, item.genre);
	}
	
	@Override
	public void onTileClicked(View v, SongInfo item)
	{
		// Taps inside the playlist browser below its root level are ignored.
		if (activity.currentBrowser == activity.playlistBrowserPage && activity.currentBrowser.isNotRoot())
		{
			return;
		}
		
		TextView title = null;
		
		if (v instanceof LinearLayout)
		{
			title = (TextView) v.findViewById(R.id.fb_rowTitle);
		}
		
		// Kind 6 tiles return here before any selection or navigation.
		if (item.kind == 6)
		{
			return;
		}
		
		if (item.kind == 3)
		{
			// Any visible selection is hidden before a kind 3 tile toggles, unlike the other
			// toggle paths.
			activity.hideSelection();
			item.toggleSelected();
			activity.listController.setItemSelected(v, item.isSelected(), true);
			activity.updateSelectedItems();
		}
		else
		{
			if (activity.currentBrowser == activity.searchBrowser)
			{
				if (activity.inHeaderMode || item.kind == 3)
				{
					item.toggleSelected();
					activity.listController.setItemSelected(v, item.isSelected(), true);
					activity.updateSelectedItems();
				}
				else
				{
					// Kinds other than 1, 2 and 4 fall through without any action.
					if (item.kind == 1)
					{
						activity.switchBrowser(activity.artistBrowser);
						activity.openItem(item);
					}
					else if (item.kind == 2)
					{
						activity.switchBrowser(activity.albumBrowser);
						activity.openItem(item);
					}
					else if (item.kind == 4)
					{
						activity.switchBrowser(activity.genreBrowser);
						activity.openItem(item);
					}
				}
			}
			else
			{
				if ((item.kind == 3) || activity.inHeaderMode)
				{
					// Outside the search browser, header-mode toggling is skipped for items whose
					// isValid is false.
					if (item.isValid())
					{
						item.toggleSelected();
						activity.listController.setItemSelected(v, item.isSelected(), true);
						activity.updateSelectedItems();
					}
				}
				else
				{
					// Apply highlight
					if (title != null)
					{
						title.setTextColor(Color.rgb(51, 183, 232));
					}
					
					// Saved before openItem, keyed by the item together with the grid, view mode
					// and current filter.
					activity.currentBrowser.rememberScrollPosition(item, activity.gridView, activity.getViewMode(), activity.currentFilter);
					
					activity.openItem(item);
				}
			}
		}
	}
	
	@Override
	public void onTileLongClicked(View v, SongInfo item)
	{
		item.toggleSelected();
		activity.listController.setItemSelected(v, item.isSelected(), true);
		activity.updateSelectedItems();
	}
}
