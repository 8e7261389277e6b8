package com.PrileNex.mosaicplayer;

import android.widget.SeekBar;

class ControlSeekListener implements SeekBar.OnSeekBarChangeListener {
  final EffectsActivity activity;

  ControlSeekListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Only user drags (flag true) change the effects; setProgress calls from code only pass through.
   */
  public void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
    if (seekbar == activity.bassSeek) {
      if (flag) {
        activity.player.getAudioEffects().setBassBoostStrength((short) i);
        activity.updateBassColor();
      }
      return;
    }
    if (seekbar == activity.virtualizerSeek) {
      if (flag) {
        activity.player.getAudioEffects().setVirtualizerStrength((short) i);
        activity.updateVirtualizerColor();
      }
      return;
    }
    if (seekbar == activity.volumeSeek) {
      // Map the linear bar position onto a logarithmic volume scale
      double d = 1.0D
              - Math.log10(9D
                      * (double) (seekbar.getMax() - i)
                      / (double) seekbar.getMax()
                  + 1.0D);
      if (flag) {
        activity.player.getAudioEffects().setMasterVolume((float) d);
        // Records the value the effects accepted, so AudioStateReceiver can tell when it changes
        // elsewhere.
        activity.savedVolume = activity.player.getAudioEffects().getVolumeFraction();
      }
      return;
    }
  }

  public void onStartTrackingTouch(SeekBar seekbar) {}

  public void onStopTrackingTouch(SeekBar seekbar) {}
}
