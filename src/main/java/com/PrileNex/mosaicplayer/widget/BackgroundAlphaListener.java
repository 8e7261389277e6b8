/*
 * Saves the background transparency from a seek bar: every progress change is stored in the
 * widget's "bckalpha" setting, and the activity is marked as changed.
 */
package com.PrileNex.mosaicplayer.widget;

import android.widget.SeekBar;

class BackgroundAlphaListener implements SeekBar.OnSeekBarChangeListener {

    private final WidgetConfigActivity owner;

    BackgroundAlphaListener(WidgetConfigActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This also runs for changes made in code, because fromUser is not checked.
        owner.widget.getSettings(owner).putInt(owner.widgetId, "bckalpha", progress);
        owner.dirty = true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
