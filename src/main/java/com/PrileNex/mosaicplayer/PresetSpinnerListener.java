/*
 * Applies the preset chosen in the spinner. It stores the preset's name on the current playlist's
 * equalizer settings, or null for entry 0, then applies the preset and refreshes the buttons and
 * bands.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.AdapterView;

class PresetSpinnerListener implements AdapterView.OnItemSelectedListener {
  final EffectsActivity activity;

  PresetSpinnerListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onItemSelected(
      AdapterView adapterview, View view, int position, long id) {
    // Reselecting the current entry, or a setSelection made after selectedPreset was already set,
    // does nothing.
    if (adapterview == activity.presetSpinner && position != activity.selectedPreset) {
      activity.selectedPreset = position;
      // While updatingUi is set, only selectedPreset is tracked and nothing is applied.
      if (!activity.updatingUi) {
        EqualizerSettings equalizersettings = activity.player.getMosaicLibrary().getCurrentPlaylist().getEffects();
        if (position > 0)
          equalizersettings.presetName =
            ((CharSequence) activity.presetAdapter.getItem(activity.selectedPreset)).toString();
        else
          equalizersettings.presetName = null;
        // Choosing any entry turns the equalizer switch, and so the equalizer, on.
        activity.enableCheckBox.setChecked(true);
        activity.player.getAudioEffects().applyPreset();
        activity.updateButtons();
        activity.updateBands();
      }
    }
  }

  public void onNothingSelected(AdapterView adapterview) {}
}
