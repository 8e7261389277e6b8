package com.PrileNex.mosaicplayer;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

/**
 * OK handler of the Last.fm tag options dialog; stores mode 9 or 2 depending on onRadio.
 */
class LastFmSettingsOkListener implements View.OnClickListener
{
    final LibraryActivity activity;
    final RadioButton onRadio;
    final CheckBox checkBox;
    final Dialog dialog;
    final String settingKey;
    final boolean initialChecked;

    LastFmSettingsOkListener(LibraryActivity activity, RadioButton rb, String settingKey, CheckBox cb, boolean initialChecked, Dialog dialog)
    {
        this.activity  = activity;
        onRadio = rb;
        checkBox = cb;
        this.dialog = dialog;
        this.settingKey = settingKey;
        this.initialChecked = initialChecked;
    }
    
    @Override
    public void onClick(View v)
    {
        int mode = 2;
        if (onRadio.isChecked())
            mode = 9;
        LibSettings.setSortMode(activity, settingKey, mode);
        LibSettings.setRemembered(activity, settingKey, checkBox.isChecked());
        // Only the checkbox is compared with its initial value before re-sorting; the mode is
        // stored either way.
        if (checkBox.isChecked() != initialChecked)
            activity.applySort();
        dialog.dismiss();
    }
}
