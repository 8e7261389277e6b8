/*
 * Arms the sleep timer from the dialog. The constructor takes the fade bar before the sleep bar.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.SeekBar;

class StartSleepClickListener implements View.OnClickListener {
	final SleepTimer owner;
	final SeekBar sleepBar;
	final SeekBar fadeBar;

    StartSleepClickListener(SleepTimer owner, SeekBar fadebar, SeekBar sleepbar) {
        this.owner = owner;
        this.fadeBar = fadebar;
        this.sleepBar = sleepbar;
    }

    @Override
    public void onClick(View v) {
        owner.fadeSeconds = (fadeBar.getProgress() * 5);
        // endTime marks when fading begins, so the fade ends at the chosen minutes. Index 1 (10
        // min) with fade progress 6 (30 s) gives now + (600 − 30) × 1000 = now + 570000 ms.
        owner.endTime = System.currentTimeMillis() +
                ((SleepTimer.sleepOptionsMinutes[sleepBar.getProgress()] * 60) - owner.fadeSeconds) * 1000;

        owner.applySleepTimer();
    }
}
