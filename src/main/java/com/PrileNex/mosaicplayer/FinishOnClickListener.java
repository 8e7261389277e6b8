/*
 * Dialog button listener that closes the activity whichever button was pressed, since the button
 * index is ignored.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MosaicPlayerActivity activity;

    FinishOnClickListener(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.finish();
    }
}
