/*
 * Handles a drag on one band slider: it finds the band by view identity, converts the slider
 * position to a gain, pushes that to the audio effects, and refreshes the band's button, label and
 * curve only when the stored level actually changed.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class BandKnobListener implements ScrollPositionListener {
  final EffectsActivity activity;

  BandKnobListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onScrollChanged(View view, float position) {
    int i = 0;
    do {
      if (i >= activity.bandCount)
        break;
      if (view == activity.bandSliders[i]) {
        // selectedPreset is set to 0 before the spinner is, so PresetSpinnerListener sees no
        // change and does not reapply a preset.
        activity.selectedPreset = 0;
        activity.presetSpinner.setSelection(0);
        activity.updateButtons();
        activity.bandGains[i] = (position - 0.5F) * -2.0F;
        // Slider top is +1, bottom is -1; scale each half by its own range
        float gain = (1.0F - position) * 2.0F - 1.0F;
        // With an upper range of 1500, position 0.25 gives gain 0.5 and level 750.
        float level = gain < 0.0F ? gain * -activity.minLevel : gain * activity.maxLevel;
        int levelBefore = activity.player.getAudioEffects().getBandLevel((short) i);
        activity.player.getAudioEffects().setBandLevel((short) i, (short) level);
        int newLevel = activity.player.getAudioEffects().getBandLevel((short) i);
        if (newLevel != levelBefore) {
          activity.bandChecks[i].setChecked(newLevel != 0);
          // Integer division truncates: 755 gives 75, shown as "+7.5db"; -750 gives "-7.5db".
          int levelTenths = newLevel / 10;
          String gainText = Float.toString(levelTenths / 10F) + "db";
          if (levelTenths > 0) {
            gainText = "+" + gainText;
          }
          activity.bandGainLabels[i].setText(gainText);
          activity.enableCheckBox.setChecked(true);
          activity.curvePlotted = false;
          activity.curveView.invalidate();
        }
        break;
      }
      i++;
    } while (true);
  }
}
