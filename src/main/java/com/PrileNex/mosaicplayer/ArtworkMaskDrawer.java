/*
 * Shapes the artwork of a playlist row. drawOverlay paints a rounded rectangle in a dark grey,
 * then draws the mask bitmap over it with SRC_IN, so the mask shows only inside that shape. The
 * paint, rect and xfermode are made once and reused on every draw.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.TypedValue;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

class ArtworkMaskDrawer implements ArtworkRenderer {
    final PlaylistAdapter adapter;
    final int color;
    private float radius;
    private PorterDuffXfermode xfermode;
    private Paint paint;
    private RectF rect;

    public ArtworkMaskDrawer(PlaylistAdapter adapter) {
        this.adapter = adapter;
        color = 0xFF424242;
        // Corner radius of 10 dp in pixels; on a screen with density 2.0 it is 20 px.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,10,adapter.activity.resources.getDisplayMetrics());
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public Bitmap transform(ArtworkView view, Bitmap bitmap) {
        return null;
    }

    @Override
    public void drawOverlay(ArtworkView view, Canvas canvas, Bitmap bitmap, Bitmap mask) {
        // Rounded mask only on the left side: the rect is twice as wide as the bitmap
        rect.set(0,0,bitmap.getWidth()*2,bitmap.getHeight());
        // The paint is shared between calls and the previous call left SRC_IN set, so the shape
        // must be drawn with the default mode.
        paint.setXfermode(null);
        canvas.drawARGB(0,0,0,0);
        paint.setColor(color);
        canvas.drawRoundRect(rect,radius,radius,paint);
        paint.setXfermode(xfermode);
        rect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
        canvas.drawBitmap(mask,null,rect,paint);
    }
}
