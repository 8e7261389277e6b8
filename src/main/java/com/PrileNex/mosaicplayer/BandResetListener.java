/*
 * Finds which band's button was unchecked and returns that band's slider, label, stored gain and
 * effect level to their neutral values, marking the curve for re-plotting.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class BandResetListener implements OnCheckedListener {
  final EffectsActivity activity;

  BandResetListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Returns true only when an uncheck matched a band button; a check, or a view that is not a band
   * button, returns false and changes nothing.
   */
  public boolean onCheckedChanged(View view, boolean checked) {
    if (!checked) {
      int i = 0;
      do {
        if (i >= activity.bandCount) {
          break;
        }
        if (view == activity.bandChecks[i]) {
          // Unchecking a band button resets that band to 0 dB
          activity.selectedPreset = 0;
          activity.presetSpinner.setSelection(0);
          activity.player.getAudioEffects().setBandLevel((short) i, (short) 0);
          activity.bandSliders[i].setProgress(0.5F);
          activity.bandGainLabels[i].setText("0db");
          activity.bandGains[i] = 0.0F;
          activity.curvePlotted = false;
          activity.curveView.invalidate();
          return true;
        }
        i++;
      } while (true);
    }
    return false;
  }
}
