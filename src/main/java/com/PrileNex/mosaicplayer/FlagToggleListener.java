package com.PrileNex.mosaicplayer;

import android.widget.CompoundButton;

class FlagToggleListener implements CompoundButton.OnCheckedChangeListener {
  final EffectsActivity activity;

  FlagToggleListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Stores the switch state in the current song's equalizer settings, then reapplies them.
   */
  public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
    activity.player.getMosaicLibrary().getCurrentPlaylist().getEffects().enabled = flag;
    activity.player.getAudioEffects().applyEnabledState();
  }
}
