/*
 * Handles the picker's cancel button by doing nothing, so the stored colour and the activity's
 * changed flag stay as they were.
 */
package com.PrileNex.mosaicplayer.widget;

import android.content.DialogInterface;

class ColorPickCancelListener implements DialogInterface.OnClickListener {
    final ColorButtonListener owner;

    ColorPickCancelListener(ColorButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
