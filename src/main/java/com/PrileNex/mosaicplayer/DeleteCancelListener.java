/*
 * Negative button of the delete-preset dialog; its click does nothing, so dismissing the dialog
 * leaves the preset in place.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class DeleteCancelListener implements
    android.content.DialogInterface.OnClickListener {
  final PresetButtonListener owner;

  DeleteCancelListener(PresetButtonListener presetbuttonlistener) {
    super();
    owner = presetbuttonlistener;
  }

  public void onClick(DialogInterface dialoginterface, int i) {}
}
