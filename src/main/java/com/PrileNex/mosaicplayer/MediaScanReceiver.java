/*
 * Shows media scanner progress on a preference. When a scan starts, the preference shows a
 * progress summary and is disabled. When the scan finishes, the summary changes and the receiver
 * unregisters itself.
 */
package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaScanReceiver extends BroadcastReceiver {
    final MediaScanPref pref;

    MediaScanReceiver(MediaScanPref pref) {
        this.pref = pref;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
            this.pref.setSummary(R.string.scan_progress);
            this.pref.setEnabled(false);
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
            this.pref.setSummary(R.string.scan_finished);
            // Unregistering here means one registration covers a single scan.
            context.unregisterReceiver(this);
        }

    }
}
