/*
 * Shared rendering logic for the widget providers. Subclasses build a layout, call
 * applyCommonViews for the click targets, play state, cover, song index and background, and then
 * create styled text views. applyTexts fills and colours those views, and the subclass adds them
 * to the cleared holders. The static hasWidgets flag is shared by all subclasses and records
 * whether any widget is placed. refreshHasWidgets recomputes it from both concrete providers.
 */
package com.PrileNex.mosaicplayer.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import com.PrileNex.mosaicplayer.MosaicPlayerActivity;
import com.PrileNex.mosaicplayer.MosaicPlayerService;
import com.PrileNex.mosaicplayer.R;

public abstract class WidgetProvider extends AppWidgetProvider {
        /**
         * Static, so one flag covers both the 2x2 and 4x1 providers; it is set by the lifecycle
         * callbacks and updateWidgets paths.
         */
        protected static boolean hasWidgets;

        /* Provider functions implemented by the derived classes */

        public abstract WidgetPrefs getSettings(Context context);
        public abstract RemoteViews buildViews(Context context, int appWidgetId, boolean preview);

        /**
         * Fills every part of the widget except the text lines. It must run before the subclass
         * adds its title and detail views, because it empties both holders.
         */
        protected static void applyCommonViews(Context context, RemoteViews views, WidgetPrefs settings, int appWidgetId, PlaybackState state, boolean preview) {
                // Widget is visible
                views.setViewVisibility(R.id.widgetlayout, View.VISIBLE);
                // Clicking on the widget opens MosaicPlayer
                PendingIntent reopenActivity = MosaicPlayerActivity.createRestartIntent(context);
                views.setOnClickPendingIntent(R.id.widgetlayout, reopenActivity);

                // Play button
                views.setImageViewResource(R.id.wbtplay, state.playing ? R.drawable.btn_wgt_pause : R.drawable.btn_wgt_play);
                // The play button toggles: while playing it shows the pause image and sends the
                // pause-side command, otherwise the play image and the other command.
                if(state.playing) views.setOnClickPendingIntent(R.id.wbtplay, MosaicPlayerService.createCommandIntent(context, 3));
                else views.setOnClickPendingIntent(R.id.wbtplay, MosaicPlayerService.createCommandIntent(context, 2));
                // Next button
                views.setOnClickPendingIntent(R.id.wbtnext, MosaicPlayerService.createCommandIntent(context, 4));
                // Prev button
                views.setOnClickPendingIntent(R.id.wbtprev, MosaicPlayerService.createCommandIntent(context, 1));
                // Show / hide cover
                if(settings.getBoolean(appWidgetId, "albumart", true)) views.setViewVisibility(R.id.wcover, View.VISIBLE);
                else views.setViewVisibility(R.id.wcover, View.GONE);
                // Show / hide song index
                if((state.count >= 0 || preview) && settings.getBoolean(appWidgetId, "songindex", true)) {
                        views.setViewVisibility(R.id.wsongindex, View.VISIBLE);
                        views.setTextViewText(R.id.wsongindex, Integer.toString(state.index)+"/"+Integer.toString(state.count));
                } else {
                        views.setViewVisibility(R.id.wsongindex, View.GONE);
                }
                // Remove all text nodes
                views.removeAllViews(R.id.wtitleholder);
                views.removeAllViews(R.id.wdetailholder);
                // Set background colour and alpha
                views.setImageViewResource(R.id.widgetbackground, R.drawable.widgetbackground);
                views.setInt(R.id.widgetbackground, "setColorFilter", settings.getInt(appWidgetId, "bckcolor", Color.BLACK));
                // ImageView.setImageAlpha only exists from API 16, so older systems fall back to
                // setAlpha with the same 0 to 255 value.
                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        views.setInt(R.id.widgetbackground, "setImageAlpha", settings.getInt(appWidgetId, "bckalpha", 128));
                } else {
                        views.setInt(R.id.widgetbackground, "setAlpha", settings.getInt(appWidgetId, "bckalpha", 128));
                }
                if(state.cover == null) {
                        // Use the default song image
                        views.setImageViewResource(R.id.wcover, R.drawable.song);
                } else {
                        views.setImageViewBitmap(R.id.wcover, state.cover);
                }
        }

        /**
         * Picks the plain, bold, italic or bold-italic title layout from the two style flags, with
         * the size as an offset added to 14.
         */
        protected static RemoteViews createTitleView(Context context, WidgetPrefs settings, int appWidgetId, boolean preview) {
                boolean bold = settings.getBoolean(appWidgetId, "titlebold", false);
                boolean italic = settings.getBoolean(appWidgetId, "titleitalic", false);
                int layout = R.layout.widgettitle;
                if(bold || italic) {
                        if(bold && italic) layout = R.layout.widgettitlebi;
                        else if(bold) layout = R.layout.widgettitleb;
                        else layout = R.layout.widgettitlei;
                }
                // The preview substitutes the detail layout with the same style, so the title is
                // drawn with the detail look in the configuration screen.
                if(preview) {
                        if(layout == R.layout.widgettitle) layout = R.layout.widgetdetail;
                        else if(layout == R.layout.widgettitleb) layout = R.layout.widgetdetailb;
                        else if(layout == R.layout.widgettitlei) layout = R.layout.widgetdetaili;
                        else if(layout == R.layout.widgettitlebi) layout = R.layout.widgetdetailbi;
                }
                RemoteViews views = new RemoteViews(context.getPackageName(), layout);
                // Offsets come from the size spinners, so a stored -3 gives size 11 and a stored 2
                // gives size 16.
                views.setFloat(R.id.wtext, "setTextSize", 14+settings.getInt(appWidgetId, "titlesize", 0));
                return views;
        }

        /**
         * Same style selection as the title, but from the detail layouts only; used for the artist
         * line and for the 4x1 combined line.
         */
        protected static RemoteViews createArtistView(Context context, WidgetPrefs settings, int appWidgetId) {
                boolean bold = settings.getBoolean(appWidgetId, "artistbold", false);
                boolean italic = settings.getBoolean(appWidgetId, "artistitalic", false);
                int layout = R.layout.widgetdetail;
                if(bold || italic) layout = bold && italic ? R.layout.widgetdetailbi : (bold ? R.layout.widgetdetailb : R.layout.widgetdetaili);
                RemoteViews views = new RemoteViews(context.getPackageName(), layout);
                views.setFloat(R.id.wtext, "setTextSize", 14+settings.getInt(appWidgetId, "artistsize", 0));
                return views;
        }

         /**
          * Album counterpart of createArtistView, driven by the album style and size keys.
          */
         protected static RemoteViews createAlbumView(Context context, WidgetPrefs settings, int appWidgetId) {
                boolean bold = settings.getBoolean(appWidgetId, "albumbold", false);
                boolean italic = settings.getBoolean(appWidgetId, "albumitalic", false);
                int layout = R.layout.widgetdetail;
                if(bold || italic) layout = bold && italic ? R.layout.widgetdetailbi : (bold ? R.layout.widgetdetailb : R.layout.widgetdetaili);
                RemoteViews views = new RemoteViews(context.getPackageName(), layout);
                views.setFloat(R.id.wtext, "setTextSize", 14+settings.getInt(appWidgetId, "albumsize", 0));
                return views;
        }

        /**
         * Sets colour and text on whichever of the artist, album and combined detail views are
         * non-null; titleView must not be null.
         */
        protected static void applyTexts(Context context, int appWidgetId, WidgetPrefs settings, PlaybackState state, RemoteViews titleView, RemoteViews artistView, RemoteViews albumView, RemoteViews detailsView, boolean preview) {
                // Text colour; red when the track is marked unsupported
                int txtColor = settings.getInt(appWidgetId, "txtcolor", Color.WHITE);
                // An unsupported track overrides the user's text colour for every line.
                if(state.track != null && state.track.unsupported) txtColor = Color.RED;
                titleView.setInt(R.id.wtext, "setTextColor", txtColor);
                if(artistView != null) artistView.setInt(R.id.wtext, "setTextColor", txtColor);
                if(albumView != null) albumView.setInt(R.id.wtext, "setTextColor", txtColor);
                if(detailsView != null) detailsView.setInt(R.id.wtext, "setTextColor", txtColor);
                // Set the track texts
                if(state.track == null) {
                        // No track loaded
                        titleView.setInt(R.id.wtext, "setText", R.string.app_name);
                        // Outside the preview the detail lines are blanked, leaving only the app
                        // name; the preview shows placeholders so styling stays visible.
                        if(!preview) {
                                if(artistView != null) artistView.setTextViewText(R.id.wtext, "");
                                if(albumView != null) albumView.setTextViewText(R.id.wtext, "");
                                if(detailsView != null) detailsView.setTextViewText(R.id.wtext, "");
                        } else {
                                Resources resources = context.getResources();
                                if(artistView != null) artistView.setTextViewText(R.id.wtext, resources.getString(R.string.unknown_artist));
                                if(albumView != null) albumView.setTextViewText(R.id.wtext, resources.getString(R.string.unknown_album));
                                if(detailsView != null) detailsView.setTextViewText(R.id.wtext, resources.getString(R.string.unknown_artist)+" - "+resources.getString(R.string.unknown_album));
                        }
                } else {
                        // Missing artist or album names fall back to the unknown strings, so the
                        // 4x1 line never shows "null - null".
                        titleView.setTextViewText(R.id.wtext, state.track.title);
                        String artist = state.track.artistName;
                        if(artist == null) artist = context.getResources().getString(R.string.unknown_artist);
                        String album = state.track.albumName;
                        if(album == null) album = context.getResources().getString(R.string.unknown_album);
                        if(artistView != null) artistView.setTextViewText(R.id.wtext, artist);
                        if(albumView != null) albumView.setTextViewText(R.id.wtext, album);
                        if(detailsView != null) detailsView.setTextViewText(R.id.wtext, artist+" - "+album);
                }
        }

        /**
         * True when either the 2x2 or 4x1 provider still has at least one placed instance.
         */
        public static void refreshHasWidgets(Context context, AppWidgetManager widgetManager) {
                hasWidgets = widgetManager.getAppWidgetIds(new ComponentName(context, Widget2x2.class)).length != 0
                        || widgetManager.getAppWidgetIds(new ComponentName(context, Widget4x1.class)).length != 0;
        }

        /* AppWidgetProvider */

        @Override
        public void onDeleted(Context context, int[] appWidgetIds) {
                hasWidgets = true;
        }

        @Override
        public void onEnabled(Context context) {
                hasWidgets = true;
        }

        @Override
        public void onDisabled(Context context) {
                // Called when the last instance of this provider is removed; the other size may
                // still be placed.
                refreshHasWidgets(context, AppWidgetManager.getInstance(context));
        }
}
