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
      AdapterView adapterview, View view, int i, long l) {
    // Reselecting the current position does nothing; selectedPreset follows the spinner even while
    // loading, but settings change only when not loading.
    if (adapterview == activity.presetSpinner && i != activity.selectedPreset) {
      activity.selectedPreset = i;
      if (!activity.updatingUi) {
        EqualizerSettings equalizersettings = activity.player.getMosaicLibrary().getCurrentPlaylist().getEffects();
        // Position 0 stores no preset name.
        if (i > 0)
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
