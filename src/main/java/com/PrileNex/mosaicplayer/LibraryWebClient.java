/*
 * Reacts only to the end of a page load. activity.loadingDialog must already exist by then, since
 * it is dismissed with no null check.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the info page once it has loaded and closes the loading dialog.
 */
class LibraryWebClient extends WebViewClient
{
	final LibraryDisplayActivity activity;

	LibraryWebClient(LibraryDisplayActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		activity.loadingDialog.dismiss();
		view.setVisibility(View.VISIBLE);
	}
}
