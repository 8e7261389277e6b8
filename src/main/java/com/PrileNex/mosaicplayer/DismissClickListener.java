/*
 * Closes the owning sleep timer's dialog on click, which also fires the dialog's dismiss listener.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
	final SleepTimer owner;

    DismissClickListener(SleepTimer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.dialog.dismiss();
    }
}
