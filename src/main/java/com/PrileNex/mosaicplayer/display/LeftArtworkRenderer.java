/*
 * Builds the album panel's bitmap for an ArtworkView. transform makes a view-sized ARGB bitmap and
 * hands it to drawOverlay, which clears it, draws the cover scaled into the inner 88% of each
 * side, then lays the background's album frame over the whole area. The paint and the bounds
 * rectangle are reused on every call, so each call overwrites the rectangle the last one set.
 */
package com.PrileNex.mosaicplayer.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

/**
 * Album artwork panel: the cover is drawn inset by 6% on each side and the album frame bitmap of
 * the background is laid over the whole view.
 */
class LeftArtworkRenderer implements ArtworkRenderer {
    /**
     * Read on every draw rather than copied, so a frame bitmap the background swaps in shows on
     * the next draw.
     */
    final PlayerBackground background;
    Paint paint;
    Rect bounds;

    LeftArtworkRenderer(PlayerBackground background) {
        this.background = background;
        paint = new Paint();
        // Filtering smooths the cover and frame as they are scaled into their destination
        // rectangles.
        paint.setFilterBitmap(true);
        bounds = new Rect();
    }

    /**
     * Returns a new bitmap the size of the view, or the source itself while the view has no size.
     */
    @Override
    public Bitmap transform(ArtworkView view, Bitmap src) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return src;
        }
        Bitmap result = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        drawOverlay(view, new Canvas(result), result, src);
        return result;
    }

    @Override
    public void drawOverlay(ArtworkView view, Canvas canvas, Bitmap finalBitmap, Bitmap overlayBitmap) {
        int width = finalBitmap.getWidth();
        int height = finalBitmap.getHeight();
        // Cleared first so the transparent margin never keeps pixels from an earlier image when a
        // bitmap is reused.
        finalBitmap.eraseColor(Color.TRANSPARENT);
        if (overlayBitmap != null) {
            // For a 200x100 target: left 12, top 6, right 188, bottom 94; the int casts truncate.
            bounds.set((int) (width * 0.06f), (int) (height * 0.06f), (int) (width * 0.94f), (int) (height * 0.94f));
            canvas.drawBitmap(overlayBitmap, null, bounds, paint);
        }
        Bitmap frame = background.albumFrameBitmap;
        // A recycled frame is skipped, since drawing a recycled bitmap throws.
        if (frame != null && !frame.isRecycled()) {
            bounds.set(0, 0, width, height);
            canvas.drawBitmap(frame, null, bounds, paint);
        }
    }
}
