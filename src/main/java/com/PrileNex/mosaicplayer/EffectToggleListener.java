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
    if (activity.player.getAudioEffects().isPerSong())
      flag1 = true;
    // Only the newly checked button acts; the uncheck event of its partner is ignored.
    if (flag) {
      if (compoundbutton == activity.perSongButton)
        flag1 = true;
      if (compoundbutton == activity.globalButton)
        flag1 = false;
      // The scope can only change while a song is loaded
      if (!activity.loading && activity.player.getPlaylist().getCurrentSong().id >= 0L) {
        activity.player.getAudioEffects().setPerSong(flag1);
        // -1 matches no spinner position, so the next selection is always applied.
        activity.selectedPreset = -1;
        activity.refreshUi();
        activity.updateButtons();
        activity.updateBands();
      }
    }
  }
}
