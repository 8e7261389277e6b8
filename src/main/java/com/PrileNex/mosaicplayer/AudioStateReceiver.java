/*
 * Restores the player volume to savedVolume when any received broadcast finds it changed, then
 * moves volumeSeek to match.
 */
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

  public void onReceive(Context context, Intent intent) {
    if (activity.player.getAudioEffects().getVolumeFraction() != activity.savedVolume)
      activity.player.getAudioEffects().resetVolume();
    // The cast truncates: a level of 0.5 with max 100 gives progress 50.
    activity.volumeSeek.setProgress(
      (int) (activity.getVolumeLevel()
        * activity.volumeSeek.getMax()));
  }
}
