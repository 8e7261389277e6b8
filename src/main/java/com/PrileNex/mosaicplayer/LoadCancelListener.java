/*
 * Runs when a dialog is cancelled. It interrupts the activity's worker thread if there is one,
 * drops the reference, and re-enables the artist, album and search controls. albumField may be
 * null.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class LoadCancelListener implements DialogInterface.OnCancelListener
{
	final ImageBrowserActivity activity;

	LoadCancelListener(ImageBrowserActivity parent)
	{
		activity = parent;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		if (activity.workerThread != null)
			activity.workerThread.interrupt();

		activity.workerThread = null;

		activity.artistField.setEnabled(true);
		if (activity.albumField != null)
			activity.albumField.setEnabled(true);
		activity.searchButton.setEnabled(true);
	}
}
