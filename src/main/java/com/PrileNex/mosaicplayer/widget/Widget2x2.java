/*
 * Renders the 2x2 home-screen widget: cover, controls, song index, a title line and optional
 * separate artist and album lines. The launcher calls onUpdate, and the static updateWidgets also
 * refreshes every placed instance when given null ids. Both paths reload the playback state and
 * build fresh views from the "widget2x2" settings for each id.
 */
package com.PrileNex.mosaicplayer.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.widget.RemoteViews;

import com.PrileNex.mosaicplayer.R;

public class Widget2x2 extends WidgetProvider {
    private WidgetPrefs settings;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        hasWidgets = true;
        updateWidgets(context, appWidgetManager, appWidgetIds);
    }

    public static void updateWidgets(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ComponentName widget = new ComponentName(context, Widget2x2.class);
        // Null ids mean refresh every placed instance of this provider; if the manager returns
        // null too, hasWidgets is cleared and nothing is drawn.
        if(appWidgetIds == null) {
            appWidgetIds = appWidgetManager.getAppWidgetIds(widget);
            if(appWidgetIds == null) {
                hasWidgets = false;
                return;
            }
        }
        WidgetPrefs settings = new WidgetPrefs(context, "widget2x2");
        for(int i=0;i<appWidgetIds.length;i++)
            appWidgetManager.updateAppWidget(appWidgetIds[i], buildWidgetViews(context, settings, appWidgetIds[i], false));
    }

    @Override
    public WidgetPrefs getSettings(Context context) {
        // Created lazily and cached so the configuration screen's listeners and preview share one
        // settings object.
        if(this.settings == null) this.settings = new WidgetPrefs(context, "widget2x2");
        return this.settings;
    }

    @Override
    public RemoteViews buildViews(Context context, int appWidgetId, boolean preview) {
        return buildWidgetViews(context, getSettings(context), appWidgetId, preview);
    }

    private static RemoteViews buildWidgetViews(Context context, WidgetPrefs settings, int appWidgetId, boolean preview) {
        PlaybackState state = WidgetPrefs.loadState(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2x2);
        applyCommonViews(context, views, settings, appWidgetId, state, preview);

        RemoteViews titleView = createTitleView(context, settings, appWidgetId, preview);
        RemoteViews artistView = null;
        RemoteViews albumView = null;
        // With no track loaded, the artist and album lines are left out except in the preview,
        // which shows placeholder text instead.
        if(state.track != null || preview) {
            if(settings.getBoolean(appWidgetId, "songartist", true)) artistView = createArtistView(context, settings, appWidgetId);
            if(settings.getBoolean(appWidgetId, "songalbum", true)) albumView = createAlbumView(context, settings, appWidgetId);
        }
        applyTexts(context, appWidgetId, settings, state, titleView, artistView, albumView, null, preview);

        // applyCommonViews cleared both holders first, so only these views appear; artist is added
        // before album, fixing their order.
        views.addView(R.id.wtitleholder, titleView);
        if(artistView != null) views.addView(R.id.wdetailholder, artistView);
        if(albumView != null) views.addView(R.id.wdetailholder, albumView);
        return views;
    }
}
