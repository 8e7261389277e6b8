/*
 * Connects a playlist, found by id, to the host page's VerticalPicker. It registers
 * RowDrawListener as the picker's row painter and holds the display flags, text metrics and
 * gradients that listener reads while drawing. refreshSettings copies the display options from
 * PlayerSettings and redraws only when one changed. updateRowCount must be called after the
 * playlist's songs change, so that the picker's row count matches.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.PrileNex.mosaicplayer.playback.Playlist;

import java.util.ArrayList;

public class PlaylistRowController {
    private PlayerView host;
    private VerticalPicker rowList;
    private Context context;
    Playlist playlist;
    /**
     * Stays 0 until RowDrawListener.drawBackground measures the text.
     */
    int textHeight=0;
    /**
     * The four flags start false and are set by refreshSettings.
     */
    boolean showArtist;
    boolean showLength;
    boolean showNumbers;
    boolean showParentheses;
    private ItemPainter rowDrawListener = new RowDrawListener(this);
    Rect textBounds;
    GradientDrawable leftGradient;
    GradientDrawable topGradient;
    private GradientDrawable accentGradient;

    public PlaylistRowController(MosaicPlayerActivity ctx, PlayerView host, long plId) {
        context = ctx;
        playlist = ctx.playerManager.getPlayer().findPlaylist(plId);
        this.host = host;
        rowList = this.host.songList;
        rowList.setOnDrawRowListener(rowDrawListener);
        textBounds = new Rect();
        int[] colors = new int[2];
        // Fully transparent to opaque in the same dark grey; used to fade text at the edge and to
        // paint each row's background.
        colors[0] = Color.argb(0,30,30,30);
        colors[1] = Color.rgb(30,30,30);
        leftGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
        topGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
        colors = new int[2];
        colors[0] = Color.argb(0,51,183,232);
        colors[1] = Color.rgb(51,183,232);
        accentGradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,colors);
    }

    public ArrayList getRows() {
        return playlist.songs;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public void refreshSettings() {
        boolean invalidate = false;
        boolean b;
        b = PlayerSettings.getShowRowNumber(context);
        if (showNumbers!=b) {
            showNumbers = b;
            invalidate = true;
        }
        b = PlayerSettings.getShowArtist(context);
        if (showArtist!=b) {
            showArtist = b;
            invalidate = true;
        }
        b = PlayerSettings.getShowLength(context);
        if (showLength!=b) {
            showLength = b;
            invalidate = true;
        }
        b = PlayerSettings.getShowBrackets(context);
        if (showParentheses!=b) {
            showParentheses = b;
            invalidate = true;
        }
        // Pinch zoom is applied on every call, whether or not a display flag changed.
        rowList.setPinchZoomEnabled(PlayerSettings.getPinchZoom(context));
        if (invalidate) rowList.invalidate();
    }

    public void updateRowCount() {
        rowList.setRowCount(playlist.songs.size());
        rowList.invalidate();
    }
}
