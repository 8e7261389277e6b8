/*
 * Preference that asks the media scanner to rescan external storage, only on Android versions
 * before 3.0. The constructor disables it on 3.0 and later. A click registers MediaScanReceiver
 * for scanner start and finish broadcasts, then broadcasts ACTION_MEDIA_MOUNTED for the external
 * storage root.
 */
package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Media scanner button class.
 */
public class MediaScanPref
		extends Preference
{
	private final BroadcastReceiver scanReceiver=
			new MediaScanReceiver(this);

	public MediaScanPref(Context context,AttributeSet attrs)
	{
		super(context,attrs);

		setTitle(R.string.refreshlib);
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
		{
			setSummary("Not available in Android 3.0 or later");
			setEnabled(false);
		}
	}

	@Override
	public void onClick()
	{
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			IntentFilter intentFilter=
					new IntentFilter();
			intentFilter.addAction(
					Intent.ACTION_MEDIA_SCANNER_STARTED);
			intentFilter.addAction(
					Intent.ACTION_MEDIA_SCANNER_FINISHED);
			// Scanner broadcasts carry a file Uri, and an IntentFilter with a data scheme only
			// matches intents whose data uses that scheme.
			intentFilter.addDataScheme("file");
			// Registered on the application context, not the preference's own context.
			getContext().getApplicationContext().registerReceiver(scanReceiver,intentFilter);

			Uri uri=Uri.parse("file://"+
					Environment.getExternalStorageDirectory());
			getContext().sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, uri));
		}
	}
}//public class MediaScanPref extends Preference
