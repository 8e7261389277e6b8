/*
 * Runs when the audio effects are attached to the effects screen. It unregisters itself, rebuilds
 * the screen, and lays the screen out again from the saved clip rectangle if one exists.
 */
package com.PrileNex.mosaicplayer;

class EffectsAttachedListener implements OnAttachedListener {
  final EffectsActivity activity;

  EffectsAttachedListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onAttached() {
    // Cleared first so this runs once per registration.
    activity.player.getAudioEffects().setListener(null);
    activity.refreshUi();
    // Replays the last bounds with flag false, so bitmaps are not rescaled.
    if (activity.clipRect != null)
      activity.layoutListener.onBoundsChanged(
        false,
        activity.clipRect.left,
        activity.clipRect.top,
        activity.clipRect.right,
        activity.clipRect.bottom);
  }
}
