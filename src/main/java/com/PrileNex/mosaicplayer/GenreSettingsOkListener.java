/*
 * OK handler of a settings dialog with one on/off radio, a reverse checkbox and three mode radios:
 * it writes the volume flag, the reverse flag and the sort mode under settingKey, re-sorts the
 * activity only when a value differs from the dialog's starting values, then dismisses.
 */
package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

class GenreSettingsOkListener implements View.OnClickListener
{
    final LibraryActivity activity;
    final RadioButton onRadio, firstRadio, secondRadio, thirdRadio;
    final CheckBox checkBox;
    final Dialog dialog;
    final String settingKey;
    final int initialFlags, initialMode;
    final boolean initialChecked;

    GenreSettingsOkListener(LibraryActivity activity, RadioButton rb1, String settingKey, CheckBox cb, RadioButton rb2, RadioButton rb3, RadioButton rb4, int initialFlags, int initialMode, boolean initialChecked, Dialog dialog)
    {
        this.activity  = activity;
        onRadio = rb1;
        firstRadio = rb2;
        secondRadio = rb3;
        thirdRadio  = rb4;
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
        // Bit 1 is the only flag ever set; with onRadio unchecked flags stays 0.
        int flags = 0;
        if (onRadio.isChecked())
            flags |= 1;
        LibSettings.setVolumeMode(activity, settingKey, flags);
        LibSettings.setSortReversed(activity, settingKey, checkBox.isChecked());
        // Mode stays 2 when none of the three radios is checked; the checks run in order so a
        // later checked radio wins, e.g. only secondRadio checked gives 8.
        int mode = 2;
        if (firstRadio.isChecked())
            mode = 3;
        if (secondRadio.isChecked())
            mode = 8;
        if (thirdRadio.isChecked())
            mode = 9;
        LibSettings.setSortMode(activity, settingKey, mode);
        // All three settings are saved even when unchanged; only the re-sort is skipped.
        if (flags != initialFlags || mode != initialMode || checkBox.isChecked() != initialChecked)
            activity.applySort();
        dialog.dismiss();
    }
}
