/*
 * OK handler of a settings dialog with an on/off radio, a reverse checkbox and four mode radios:
 * it writes the volume flag, the reverse flag and the sort mode under settingKey, re-sorts the
 * activity if any of them differs from the starting values, then dismisses.
 */
package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

class StyleSettingsOkListener implements View.OnClickListener
{
    final LibraryActivity activity;
    final RadioButton onRadio, firstRadio, secondRadio, thirdRadio, fourthRadio;
    final CheckBox checkBox;
    final Dialog dialog;
    final String settingKey;
    final int initialFlags, initialMode;
    final boolean initialChecked;

    StyleSettingsOkListener(LibraryActivity activity, RadioButton rb1, String settingKey, CheckBox cb, RadioButton rb2, RadioButton rb3, RadioButton rb4, RadioButton rb5, int initialFlags, int initialMode, boolean initialChecked, Dialog dialog)
    {
        this.activity  = activity;
        onRadio = rb1;
        firstRadio = rb2;
        secondRadio = rb3;
        thirdRadio  = rb4;
        fourthRadio = rb5;
        checkBox = cb;
        this.initialFlags = initialFlags;
        this.initialMode = initialMode;
        this.initialChecked = initialChecked;
        this.dialog = dialog;
        this.settingKey = settingKey;
    }

    @Override
    public void onClick(View view)
    {
        // Only bit 1 is ever set, from onRadio; otherwise flags stays 0.
        int flags = 0;
        if (onRadio.isChecked())
            flags |= 1;
        LibSettings.setVolumeMode(activity, settingKey, flags);
        LibSettings.setSortReversed(activity, settingKey, checkBox.isChecked());
        // 2 is kept when none of the four radios is checked; they map to 5, 7, 8 and 9, and a
        // later checked radio overrides an earlier one, e.g. only thirdRadio checked gives 8.
        int mode = 2;
        if (firstRadio.isChecked())
            mode = 5;
        if (secondRadio.isChecked())
            mode = 7;
        if (thirdRadio.isChecked())
            mode = 8;
        if (fourthRadio.isChecked())
            mode = 9;
        LibSettings.setSortMode(activity, settingKey, mode);
        if (flags != initialFlags || mode != this.initialMode || checkBox.isChecked() != initialChecked)
            activity.applySort();
        dialog.dismiss();
    }
}
