/*
 * Stores the chosen text size offset for title, artist or album whenever one of the three size
 * spinners changes, and marks the preview dirty.
 */
package com.PrileNex.mosaicplayer.widget;

import android.view.View;
import android.widget.AdapterView;

class SpinnerListener implements AdapterView.OnItemSelectedListener {
        final WidgetConfigActivity activity;
        SpinnerListener(WidgetConfigActivity activity) {
                super();
                this.activity = activity;
        }

        @Override public void onItemSelected(AdapterView<?> spinner, View view, int pos, long id) {
                activity.dirty = true;
                // Position 3 is stored as offset 0; onCreate adds the 3 back when restoring.
                // Position 5 stores 2, which WidgetProvider turns into text size 14+2=16.
                if(spinner == activity.titleSizeSpinner) activity.widget.getSettings(activity).putInt(activity.widgetId, "titlesize", pos-3);
                if(spinner == activity.artistSizeSpinner) activity.widget.getSettings(activity).putInt(activity.widgetId, "artistsize", pos-3);
                if(spinner == activity.albumSizeSpinner) activity.widget.getSettings(activity).putInt(activity.widgetId, "albumsize", pos-3);
        }

        @Override public void onNothingSelected(AdapterView<?> parentView) {
                // do nothing
        }
}
