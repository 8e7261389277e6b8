/*
 * Dialog button handler that finishes its ImageBrowserActivity whichever button was pressed,
 * without setting a result itself.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener
{
	final ImageBrowserActivity activity;

	FinishClickListener(ImageBrowserActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		activity.finish();
	}
}
