package com.PrileNex.mosaicplayer;

import android.view.View;

class BandKnobListener implements ScrollPositionListener {
  final EffectsActivity activity;

  BandKnobListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Moving any slider switches the spinner to position 0.
   */
  public void onScrollChanged(View view, float f) {
    int i = 0;
    do {
      if (i >= activity.bandCount)
        break;
      if (view == activity.bandSliders[i]) {
        activity.selectedPreset = 0;
        activity.presetSpinner.setSelection(0);
        activity.updateButtons();
        // Slider top (0) gives +1, bottom (1) gives -1.
        activity.bandGains[i] = (f - 0.5F) * -2.0F;
        // Slider top is +1, bottom is -1; scale each half by its own range
        float f1 = (1.0F - f) * 2.0F - 1.0F;
        // With an upper range of 1500, f 0.25 gives f1 0.5 and level 750.
        float f2 = f1 < 0.0F ? f1 * -activity.minLevel : f1 * activity.maxLevel;
        // Reading back the level after setting skips UI work when the stored level did not change.
        int f3Before = activity.player.getAudioEffects().getBandLevel((short) i);
        activity.player.getAudioEffects().setBandLevel((short) i, (short) (int) f2);
        int f3 = activity.player.getAudioEffects().getBandLevel((short) i);
        if (f3 != f3Before) {
          // A checked button means the band is not at 0.
          activity.bandChecks[i].setChecked(f3 != 0);
          // Levels are hundredths of a dB here: 750 gives 75, shown as +7.5db; -750 shows -7.5db
          // with no plus.
          int j = f3 / 10;
          String s = Float.toString((float) j / 10F);
          StringBuilder stringbuilder = new StringBuilder(s);
          stringbuilder.append("db");
          s = stringbuilder.toString();
          if (j > 0) {
            StringBuilder stringbuilder1 = new StringBuilder("+");
            stringbuilder1.append(s);
            s = stringbuilder1.toString();
          }
          activity.bandGainLabels[i].setText(s);
          // Any band change turns the equalizer switch on.
          activity.enableCheckBox.setChecked(true);
          activity.updatingBands = false;
          activity.curveView.invalidate();
        }
        // Only the first matching slider is handled.
        break;
      }
      i++;
    } while (true);
  }
}
