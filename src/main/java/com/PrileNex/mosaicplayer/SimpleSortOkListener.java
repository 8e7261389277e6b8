/*
 * Confirms the simple sort dialog. It writes the mode and reverse flag for settingKey through
 * LibSettings, asks the activity to re-sort only when the reverse box changed, and always
 * dismisses the dialog.
 */
package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * OK handler of the simple sort dialog; stores mode 9 (date added) or 2 (title) depending on
 * dateAddedRadio.
 */
class SimpleSortOkListener implements View.OnClickListener
{
    final LibraryActivity activity;
    final RadioButton dateAddedRadio;
    final CheckBox checkBox;
    final Dialog dialog;
    final String settingKey;
    final boolean initialChecked;

    SimpleSortOkListener(LibraryActivity activity, RadioButton rb, String settingKey, CheckBox cb, boolean initialChecked, Dialog dialog)
    {
        this.activity  = activity;
        dateAddedRadio = rb;
        checkBox = cb;
        this.dialog = dialog;
        this.settingKey = settingKey;
        this.initialChecked = initialChecked;
    }
    
    @Override
    public void onClick(View v)
    {
        // Any state other than dateAddedRadio checked stores 2, so a second radio needs no check
        // of its own.
        int mode = 2;
        if (dateAddedRadio.isChecked())
            mode = 9;
        LibSettings.setSortMode(activity, settingKey, mode);
        LibSettings.setSortReversed(activity, settingKey, checkBox.isChecked());
        // Only the checkbox is compared with its initial value before re-sorting; the mode is
        // stored either way.
        if (checkBox.isChecked() != initialChecked)
            activity.applySort();
        dialog.dismiss();
    }
}
