/*
 * Switches the sleep timer off by zeroing the end time and fade. applySleepTimer then saves them,
 * restores full volume and drops any pending fade.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class ResetSleepClickListener implements View.OnClickListener {
	final SleepTimer owner;

    ResetSleepClickListener(SleepTimer owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.endTime=0;
        owner.fadeSeconds=0;
        owner.applySleepTimer();
    }
}
