/*
 * Deletes the preset at the spinner position captured when the dialog was built, from both the
 * effects and presetNames, then selects entry 0.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class DeleteOkListener implements
    android.content.DialogInterface.OnClickListener {
  final int position;
  final PresetButtonListener owner;

  DeleteOkListener(
      PresetButtonListener presetbuttonlistener, int position) {
    super();
    owner = presetbuttonlistener;
    this.position = position;
  }

  public void onClick(DialogInterface dialoginterface, int i) {
    owner.activity.player.getAudioEffects().deletePreset(position);
    owner.activity.presetNames.remove(position);
    // Makes the adapter redisplay the list after the removal.
    owner.activity.presetAdapter.notifyDataSetChanged();
    owner.activity.presetSpinner.setSelection(0);
  }
}
