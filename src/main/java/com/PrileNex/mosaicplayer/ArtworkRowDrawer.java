/*
 * Draws one row's artwork scaled into the given rect, and falls back to the adapter's default
 * artwork when the view supplies no bitmap.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.PrileNex.artworkprovider.ArtworkDrawer;
import com.PrileNex.artworkprovider.ArtworkView;

class ArtworkRowDrawer implements ArtworkDrawer {
    final PlaylistAdapter adapter;
    private float radius;
    private Paint paint;

    public ArtworkRowDrawer(PlaylistAdapter adapter) {
        this.adapter = adapter;
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,adapter.activity.activity.getResources().getDisplayMetrics());
        paint = new Paint();
    }

    @Override
    public void draw(ArtworkView view, Rect rect, Canvas canvas, Bitmap bitmap, int flags) {
        if (bitmap==null) bitmap= adapter.defaultArtwork;
        if (bitmap!=null) {
            canvas.drawBitmap(bitmap,null,rect,null);
        } else {
            // Reached only when both the row's bitmap and the adapter's default artwork are null.
            canvas.drawColor(Color.RED);
        }
    }
}
