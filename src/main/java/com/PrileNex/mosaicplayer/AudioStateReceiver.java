package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class AudioStateReceiver extends BroadcastReceiver {
  final EffectsActivity activity;

  AudioStateReceiver(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  /**
   * Puts back the last user-set volume if it changed, then moves the bar to match; setProgress
   * from code leaves ControlSeekListener inactive.
   */
  public void onReceive(Context context, Intent intent) {
    if (activity.player.getAudioEffects().getVolume() != activity.savedVolume)
      activity.player.getAudioEffects().restoreVolume();
    activity.volumeBar.setProgress(
      (int) (activity.getVolumeLevel()
        * activity.volumeBar.getMax()));
  }
}
