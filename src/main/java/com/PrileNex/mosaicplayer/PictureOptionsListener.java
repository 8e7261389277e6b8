/*
 * Acts on the option chosen in an artwork dialog for one song's artist and album, using the index
 * of the chosen item.
 */
package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

final class PictureOptionsListener implements DialogInterface.OnClickListener
{
	final Activity activity;
	final SongInfo item;
	final Refresher callback;
	
	PictureOptionsListener(Activity parent, SongInfo newItem, Refresher callbackRef)
	{
		activity = parent;
		item = newItem;
		callback = callbackRef;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent galleryIntent;
		// An index outside 0 to 4 does nothing.
		switch (which)
		{
		// Index 0 refreshes the artwork through the provider and then calls the optional
		// Refresher.
		case 0:
			AppController appController = AppController.getInstance(activity);
			appController.getArtworkProvider().refresh(item.artist, item.album);
			if (callback != null)
				callback.refresh();
			break;
		case 1:
			// Indexes 1 and 2 open ImageBrowserActivity in mode 0 and mode 1 for this item.
			ImageBrowserActivity.launch(activity, 0, item.artistIndex, item.artist, item.albumIndex, item.album);
			break;
		case 2:
			ImageBrowserActivity.launch(activity, 1, item.artistIndex, item.artist, item.albumIndex, item.album);
			break;
		// Index 3 opens a system chooser for image apps. The artist and album are left in
		// ImageBrowserActivity's static fields, and the result returns to the calling activity
		// with request code 1000.
		case 3:
			galleryIntent = new Intent();
			galleryIntent.setType("image/*");
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			ImageBrowserActivity.searchArtist = item.artist;
			ImageBrowserActivity.searchAlbum = item.album;
			try
			{
				activity.startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1000);
			}
			catch (ActivityNotFoundException e)
			{
				Toast.makeText(activity, "No gallery app found", Toast.LENGTH_SHORT).show();
			}
			break;
		// Index 4 deletes the cached artwork and then refreshes.
		case 4:
			appController = AppController.getInstance(activity);
			appController.getArtworkProvider().deleteCached(item.artist, item.album);
			if (callback != null)
				callback.refresh();
			break;
		}
	}
}
