/*
 * Turns the checking of one of two radio buttons into the effects scope: the playlist button
 * selects per-playlist settings and the global button selects global ones. The choice is written
 * only for a saved playlist and only while updatingUi is false, so the screen setting its own
 * buttons does not feed back into the manager.
 */
package com.PrileNex.mosaicplayer;

import android.widget.CompoundButton;

/**
 * Handles the per-song and global scope buttons.
 */
class EffectScopeListener implements CompoundButton.OnCheckedChangeListener {
  final EffectsActivity activity;

  EffectScopeListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onCheckedChanged(CompoundButton button, boolean isChecked) {
    // Starts from the current scope, so a button other than the two leaves it unchanged.
    boolean perPlaylist = false;
    if (!activity.player.getAudioEffects().isEnabled())
      perPlaylist = true;
    // Only the newly checked button acts; the uncheck event of its partner is ignored.
    if (isChecked) {
      if (button == activity.playlistRadio)
        perPlaylist = true;
      if (button == activity.globalRadio)
        perPlaylist = false;
      // The scope can only change for a saved playlist (id >= 0)
      if (!activity.updatingUi && activity.player.getMosaicLibrary().getCurrentPlaylist().id >= 0L) {
        // Global mode is the manager's enabled state, the inverse of per-playlist.
        activity.player.getAudioEffects().setEnabled(!perPlaylist);
        // -1 matches no spinner position, so the next selection is always applied.
        activity.selectedPreset = -1;
        activity.refreshUi();
        activity.updateButtons();
        activity.updateBands();
      }
    }
  }
}
