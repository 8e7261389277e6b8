/*
 * Negative button of the save-preset dialog; its click does nothing, so no preset is saved.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class SaveCancelListener implements
    android.content.DialogInterface.OnClickListener {
  final PresetButtonListener owner;

  SaveCancelListener(PresetButtonListener presetbuttonlistener) {
    super();
    owner = presetbuttonlistener;
  }

  public void onClick(DialogInterface dialog, int which) {}
}
