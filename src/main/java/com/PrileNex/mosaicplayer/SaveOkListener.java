/*
 * Saves a custom preset under the name typed in the dialog, then reloads the preset list.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveOkListener implements
    android.content.DialogInterface.OnClickListener {
  final EditText input;
  final PresetButtonListener owner;

  SaveOkListener(
      PresetButtonListener presetbuttonlistener, EditText edittext) {
    super();
    owner = presetbuttonlistener;
    input = edittext;
  }

  public void onClick(DialogInterface dialog, int which) {
    if (input.getText().length() > 0) {
      owner.activity.player.getAudioEffects().saveCustomPreset(input.getText().toString());
    }
    // An empty name saves nothing, but the list is still reloaded.
    owner.activity.loadPresets();
  }
}
