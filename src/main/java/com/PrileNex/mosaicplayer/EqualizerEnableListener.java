/*
 * Links the effects screen's enable switch to the equalizer. The flag lives in the effects of the
 * current playlist, and applyEnabledState is then asked to put it into effect.
 */
package com.PrileNex.mosaicplayer;

import android.widget.CompoundButton;

class EqualizerEnableListener implements CompoundButton.OnCheckedChangeListener {
  final EffectsActivity activity;

  EqualizerEnableListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Stores the switch state in the current song's equalizer settings, then reapplies them.
   */
  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    activity.player.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled = isChecked;
    activity.player.getAudioEffects().applyEnabledState();
  }
}
