/*
 * Turns each checkbox toggle on the widget configuration screen into a stored boolean setting for
 * the widget being edited, and marks the preview as needing a rebuild. Each checkbox is matched by
 * identity against the activity's fields, and the key it writes is the same key onCreate read to
 * set the box's initial state. A box whose field is null or unmatched still marks the preview
 * dirty but stores nothing.
 */
package com.PrileNex.mosaicplayer.widget;

import android.widget.CompoundButton;

class CheckListener implements CompoundButton.OnCheckedChangeListener {
        final WidgetConfigActivity activity;
        CheckListener(WidgetConfigActivity activity) { this.activity = activity; }

        @Override public void onCheckedChanged(CompoundButton check, boolean isChecked) {
                // Set before storing so the next RefreshTask pass, at most 500 ms later, rebuilds
                // the preview from the new value.
                activity.dirty = true;
                if(check == activity.albumArtCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "albumart", isChecked);
                if(check == activity.songIndexCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "songindex", isChecked);
                if(check == activity.songArtistCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "songartist", isChecked);
                if(check == activity.songAlbumCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "songalbum", isChecked);
                if(check == activity.titleBoldCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "titlebold", isChecked);
                if(check == activity.titleItalicCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "titleitalic", isChecked);
                if(check == activity.artistBoldCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "artistbold", isChecked);
                if(check == activity.artistItalicCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "artistitalic", isChecked);
                if(check == activity.albumBoldCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "albumbold", isChecked);
                if(check == activity.albumItalicCheck) activity.widget.getSettings(activity).putBoolean(activity.widgetId, "albumitalic", isChecked);
        }
}
