/*
 * Renders the 4x1 home-screen widget, with the same controls as the 2x2 but a single detail line
 * showing "artist - album". The launcher calls onUpdate, and the static updateWidgets refreshes
 * every placed instance when given null ids. Views are rebuilt from the "widget4x1" settings and
 * the current playback state.
 */
package com.PrileNex.mosaicplayer.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.PrileNex.mosaicplayer.R;

public class Widget4x1 extends WidgetProvider {
    private WidgetPrefs settings;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        hasWidgets = true;
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName widget = new ComponentName(context, Widget4x1.class);
        // Same null handling as the 2x2 provider: look up all placed ids, and clear hasWidgets if
        // there are none.
        if(appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            if(appWidgetIds == null) {
                hasWidgets = false;
                return;
            }
        }

        WidgetPrefs settings = new WidgetPrefs(context, "widget4x1");
        for(int i=0;i<appWidgetIds.length;i++)
            appWidgetManager.updateAppWidget(appWidgetIds[i], buildWidgetViews(context, settings, appWidgetIds[i], false));
    }

    @Override
    public WidgetPrefs getSettings(Context context) {
        if(this.settings == null) this.settings = new WidgetPrefs(context, "widget4x1");
        return this.settings;
    }

    @Override
    public RemoteViews buildViews(Context context, int appWidgetId, boolean preview) {
        return buildWidgetViews(context, getSettings(context), appWidgetId, preview);
    }

    private static RemoteViews buildWidgetViews(Context context, WidgetPrefs settings, int appWidgetId, boolean preview) {
        PlaybackState state = WidgetPrefs.loadState(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);
        applyCommonViews(context, views, settings, appWidgetId, state, preview);

        RemoteViews titleView = createTitleView(context, settings, appWidgetId, preview);
        // The single detail line always exists here and takes the artist style and size settings;
        // the songartist and songalbum switches are not read.
        RemoteViews artistView = createArtistView(context, settings, appWidgetId);
        // Passed as detailsView, so applyTexts fills it with the combined artist and album text.
        applyTexts(context, appWidgetId, settings, state, titleView, null, null, artistView, preview);

        views.addView(R.id.wtitleholder, titleView);
        views.addView(R.id.wdetailholder, artistView);
        return views;
    }
}
