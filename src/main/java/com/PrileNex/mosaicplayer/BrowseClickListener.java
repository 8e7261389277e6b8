/*
 * Click handler that starts a search in its ImageBrowserActivity, whichever view was clicked.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class BrowseClickListener implements View.OnClickListener
{
	final ImageBrowserActivity activity;

	BrowseClickListener(ImageBrowserActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onClick(View v)
	{
		activity.startSearch();
	}
}
