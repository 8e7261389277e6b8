/*
 * Dialog button listener with an empty onClick; a press has no effect beyond the dialog's own
 * handling of the button.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener
{
    final LibraryActivity activity;

    NoOpDialogListener(LibraryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
