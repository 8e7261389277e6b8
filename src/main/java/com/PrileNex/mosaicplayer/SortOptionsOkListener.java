/*
 * OK handler of the sort dialog: it writes the reverse flag and the sort mode chosen by six radios
 * under settingKey, re-sorts the activity only when mode or reverse differs from the dialog's
 * starting values, then dismisses.
 */
package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

class SortOptionsOkListener implements View.OnClickListener
{
    final LibraryActivity activity;
    final RadioButton radio1, radio2, radio3, radio4, radio5, radio6;
    final CheckBox checkBox;
    final Dialog dialog;
    final String settingKey;
    final int initialMode;
    final boolean initialChecked;

    SortOptionsOkListener(LibraryActivity activity, String settingKey, CheckBox checkBox, RadioButton rb1, RadioButton rb2, RadioButton rb3, RadioButton rb4, RadioButton rb5, RadioButton rb6, int initialMode, boolean initialChecked, Dialog dialog)
    {
        this.activity  = activity;
        this.checkBox = checkBox;
        radio1 = rb1;
        radio2 = rb2;
        radio3 = rb3;
        radio4 = rb4;
        radio5 = rb5;
        radio6 = rb6;
        this.initialMode = initialMode;
        this.initialChecked = initialChecked;
        this.dialog = dialog;
        this.settingKey = settingKey;
    }
    
    @Override
    public void onClick(View view)
    {
        LibSettings.setSortReversed(activity, settingKey, checkBox.isChecked());
        // Mode 1 applies when no radio is checked; the radios map in order to 2, 4, 5, 6, 7 and 9,
        // later checks overriding earlier ones, e.g. only radio4 checked gives 6.
        int mode = 1;
        if (radio1.isChecked())
            mode = 2;
        if (radio2.isChecked())
            mode = 4;
        if (radio3.isChecked())
            mode = 5;
        if (radio4.isChecked())
            mode = 6;
        if (radio5.isChecked())
            mode = 7;
        if (radio6.isChecked())
            mode = 9;
        LibSettings.setSortMode(activity, settingKey, mode);
        // Both values are saved even when unchanged; only the re-sort is skipped.
        if (mode != this.initialMode || checkBox.isChecked() != initialChecked)
            activity.applySort();
        dialog.dismiss();
    }
}
