/*
 * When the dialog closes, this stops the countdown label refresh and stores both seek bar
 * positions as the starting choices for the next dialog.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.widget.SeekBar;

class SleepDismissListener implements DialogInterface.OnDismissListener {
	final SleepTimer owner;
	final SeekBar sleepBar;
	final SeekBar fadeBar;

    SleepDismissListener(SleepTimer owner, SeekBar sleepbar, SeekBar fadebar) {
        this.owner = owner;
        this.sleepBar = sleepbar;
        this.fadeBar = fadebar;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        owner.handler.removeCallbacks(owner.countdownTask);
        PlayerSettings.setSleepTimer(owner.host.getContext(),sleepBar.getProgress());
        // The fade progress is stored multiplied by the first minutes entry, 5, so progress 3
        // saves 15. showDialog divides this value by 5 when restoring the bar.
        PlayerSettings.setSleepFade(owner.host.getContext(),fadeBar.getProgress() * SleepTimer.sleepOptionsMinutes[0]);
    }
}
