/*
 * Routes seek bar changes to bass boost, virtualizer or master volume, picking the target by
 * comparing the bar with the activity's three bars; any other bar is ignored.
 */
package com.PrileNex.mosaicplayer;

import android.widget.SeekBar;

class ControlSeekListener implements SeekBar.OnSeekBarChangeListener {
  final EffectsActivity activity;

  ControlSeekListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Only user drags (fromUser) change the effects; setProgress calls from code only pass through.
   */
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    if (seekBar == activity.bassSeek) {
      if (fromUser) {
        activity.player.getAudioEffects().setBassBoostStrength((short) progress);
        activity.updateBassColor();
      }
      return;
    }
    if (seekBar == activity.virtualizerSeek) {
      if (fromUser) {
        activity.player.getAudioEffects().setVirtualizerStrength((short) progress);
        activity.updateVirtualizerColor();
      }
      return;
    }
    if (seekBar == activity.volumeSeek) {
      // Map the linear bar position onto a logarithmic volume scale
      double volume = 1.0D
              - Math.log10(9D
                      * (seekBar.getMax() - progress)
                      / seekBar.getMax()
                  + 1.0D);
      if (fromUser) {
        activity.player.getAudioEffects().setMasterVolume((float) volume);
        // savedVolume is read back from the effects rather than copied from volume, so it equals
        // what AudioStateReceiver later compares against.
        activity.savedVolume = activity.player.getAudioEffects().getVolumeFraction();
      }
      return;
    }
  }

  public void onStartTrackingTouch(SeekBar seekbar) {}

  public void onStopTrackingTouch(SeekBar seekbar) {}
}
