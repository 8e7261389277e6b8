/*
 * Closes the configuration screen on click; onStop then pushes the non-preview views to the
 * widget.
 */
package com.PrileNex.mosaicplayer.widget;

import android.view.View;

class FinishListener implements View.OnClickListener {
        final WidgetConfigActivity activity;
        FinishListener(WidgetConfigActivity activity) { this.activity = activity; }

        @Override public void onClick(View v) {
                activity.finish();
        }
}
