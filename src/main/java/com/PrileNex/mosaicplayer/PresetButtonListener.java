/*
 * Handles clicks on the save and delete preset buttons, matched by view id, by opening a
 * confirmation dialog whose Ok handler does the work; other views are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.EditText;

class PresetButtonListener implements android.view.View.OnClickListener {
  final EffectsActivity activity;

  PresetButtonListener(EffectsActivity effectsactivity) {
    super();
    activity = effectsactivity;
  }

  public void onClick(View view) {
    if (activity.saveButton.getId() == view.getId()) {
      // The EditText is handed to SaveOkListener, which reads the typed name only when Ok is
      // pressed.
      EditText edittext = new EditText(activity);
      edittext.setSingleLine(true);
      (new android.app.AlertDialog.Builder(activity))
          .setTitle("Equalizer presets")
          .setMessage("Save Eq preset as:")
          .setView(edittext)
          .setPositiveButton("Ok", new SaveOkListener(this, edittext))
          .setNegativeButton("Cancel", new SaveCancelListener(this))
          .show();
    } else if (activity.deleteButton.getId() == view.getId()) {
      // The position is captured now and passed to DeleteOkListener, so Ok deletes the entry that
      // was selected when the dialog opened.
      int position = activity.presetSpinner.getSelectedItemPosition();
      // Position 0 is not a saved preset and cannot be deleted
      if (position != 0) {
        CharSequence presetName = (CharSequence) activity.presetAdapter.getItem(position);
        (new android.app.AlertDialog.Builder(activity))
            .setTitle("Delete")
            .setMessage("Are you sure you want to delete preset : " + presetName)
            .setPositiveButton("Ok", new DeleteOkListener(this, position))
            .setNegativeButton("Cancel", new DeleteCancelListener(this))
            .show();
      }
    }
  }
}
