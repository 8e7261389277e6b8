/*
 * Labels the fade seek bar, with each step worth 5 seconds.
 */
package com.PrileNex.mosaicplayer;

import android.widget.SeekBar;
import android.widget.TextView;

class FadeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SleepTimer owner;
    final TextView label;

    FadeSeekListener(SleepTimer owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 reads "immediately". Otherwise the label shows progress times 5, so progress
        // 3 reads "in 15 sec". Nothing on the owner changes here.
        if (progress==0) label.setText("immediately");
        else label.setText("in "+(progress * 5)+" sec");
    }
}
