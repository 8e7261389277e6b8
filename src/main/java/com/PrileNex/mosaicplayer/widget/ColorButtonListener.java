/*
 * Opens a colour picker for whichever of the activity's two colour buttons was clicked, starting
 * from that widget's stored background or text colour. Confirming hands off to
 * ColorPickOkListener, which writes the choice back; cancelling does nothing.
 */
package com.PrileNex.mosaicplayer.widget;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import afzkl.development.colorpickerview.dialog.ColorPickerDialog;

class ColorButtonListener implements View.OnClickListener {

    final WidgetConfigActivity owner;

    ColorButtonListener(WidgetConfigActivity owner) {
        this.owner = owner;
    }


    @Override
    public void onClick(final View view) {
		// Opaque black stays the start colour if the view is neither colour button.
		int color = Color.BLACK;
		// Stored colours are forced to full opacity before being shown in the picker
		if (view == owner.bckColorButton) {
		    // For example, a stored 0x80FF0000 is shown as 0xFFFF0000; transparency comes from the
		    // separate "bckalpha" setting instead.
		    color = 0xFF000000 | owner.widget.getSettings(owner).getInt(owner.widgetId, "bckcolor", Color.BLACK);
		} else if (view == owner.txtColorButton) {
		    color = 0xFF000000 | owner.widget.getSettings(owner).getInt(owner.widgetId, "txtcolor", Color.WHITE);
		}
		ColorPickerDialog dialog = new ColorPickerDialog(
		        owner,
		        color);
		// Hiding the alpha slider keeps picked colours opaque, which matches the forced alpha
		// above.
		dialog.setAlphaSliderVisible(false);
		dialog.setTitle("");
		dialog.setButton(
		        DialogInterface.BUTTON_POSITIVE,
		        owner.getString(android.R.string.ok),
		        new ColorPickOkListener(this, view, dialog)
		        );
		dialog.setButton(
		        DialogInterface.BUTTON_NEGATIVE,
		        owner.getString(android.R.string.cancel),
		        new ColorPickCancelListener(this)
		        );
		dialog.show();

    }
}
