package com.PrileNex.mosaicplayer;

import android.widget.CompoundButton;

/**
 * Handles the per-song and global scope buttons.
 */
class EffectToggleListener implements CompoundButton.OnCheckedChangeListener {
  final EffectsActivity activity;

  EffectToggleListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
    // Starts from the current scope, so a button other than the two leaves it unchanged.
    boolean flag1 = false;
    if (!activity.player.getAudioEffects().isEnabled())
      flag1 = true;
    // Only the newly checked button acts; the uncheck event of its partner is ignored.
    if (flag) {
      if (compoundbutton == activity.playlistRadio)
        flag1 = true;
      if (compoundbutton == activity.globalRadio)
        flag1 = false;
      // The scope can only change for a saved playlist (id >= 0)
      if (!activity.updatingUi && activity.player.getMosaicLibrary().getCurrentPlaylist().id >= 0L) {
        // Global mode is the manager's enabled state, the inverse of per-playlist.
        activity.player.getAudioEffects().setEnabled(!flag1);
        // -1 matches no spinner position, so the next selection is always applied.
        activity.selectedPreset = -1;
        activity.refreshUi();
        activity.updateButtons();
        activity.updateBands();
      }
    }
  }
}
