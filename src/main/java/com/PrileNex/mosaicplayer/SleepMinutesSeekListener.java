/*
 * Labels the sleep seek bar. Its progress is an index into sleepOptionsMinutes, so it must stay
 * between 0 and 7; progress 4 reads "30 min".
 */
package com.PrileNex.mosaicplayer;

import android.widget.SeekBar;
import android.widget.TextView;

class SleepMinutesSeekListener implements SeekBar.OnSeekBarChangeListener {
	final SleepTimer owner;
	final TextView label;

    SleepMinutesSeekListener(SleepTimer owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) { }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {	}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
        label.setText(SleepTimer.sleepOptionsMinutes[progress]+" min");
    }
}
