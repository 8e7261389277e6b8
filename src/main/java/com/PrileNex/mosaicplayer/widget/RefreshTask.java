/*
 * Polls every 500 ms while the configuration screen is resumed and rebuilds the preview only when
 * a listener has set dirty.
 */
package com.PrileNex.mosaicplayer.widget;

import android.widget.RemoteViews;

class RefreshTask implements Runnable {
        final WidgetConfigActivity activity;
        RefreshTask(WidgetConfigActivity activity) { this.activity = activity; };

        @Override public void run() {
                // Re-create the preview and update the preview layout
                if(activity.dirty) {
                        activity.dirty = false;
                        RemoteViews views = activity.widget.buildViews(activity, activity.widgetId, true);
                        // Returning here skips the re-post below, so no further polling happens
                        // until onResume runs the task again.
                        if(views == null) return;
                        activity.previewView.updateAppWidget(views);
                }
                activity.handler.postDelayed(this, 500);
        }
}
