/*
 * Dialog button listener with an empty onClick, leaving the dialog's own button handling as the
 * only effect of the press.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
    final LibraryActivity activity;

    DismissDialogListener(LibraryActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
