/*
 * Stores the colour confirmed in the picker dialog. The clicked view decides whether it goes to
 * the widget's "bckcolor" or "txtcolor" setting, which is reached through the button listener's
 * activity.
 */
package com.PrileNex.mosaicplayer.widget;

import android.content.DialogInterface;
import android.view.View;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

class ColorPickOkListener implements DialogInterface.OnClickListener {
    private final View view;
    private final ColorPickerDialog dialog;
    final ColorButtonListener owner;

    ColorPickOkListener(ColorButtonListener owner, View view, ColorPickerDialog dialog) {
        this.owner = owner;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        if (view == owner.owner.bckColorButton) {
            owner.owner.widget.getSettings(owner.owner).putInt(owner.owner.widgetId, "bckcolor", dialog.getColor());
        } else if (view == owner.owner.txtColorButton) {
            owner.owner.widget.getSettings(owner.owner).putInt(owner.owner.widgetId, "txtcolor", dialog.getColor());
        }
        // The flag is set even when the view matched neither button and nothing was written.
        owner.owner.dirty = true;
    }
}
