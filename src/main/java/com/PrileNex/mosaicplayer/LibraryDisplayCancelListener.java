/*
 * When the dialog is cancelled while a loader thread is set, interrupts that thread, clears the
 * reference and closes the activity.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class LibraryDisplayCancelListener implements DialogInterface.OnCancelListener {
    final LibraryDisplayActivity activity;

    LibraryDisplayCancelListener(LibraryDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // With no loader thread set, cancelling leaves the activity open.
        if (this.activity.loaderThread != null) {
            activity.loaderThread.interrupt();
            activity.loaderThread = null;
            activity.finish();
        }
    }
}
