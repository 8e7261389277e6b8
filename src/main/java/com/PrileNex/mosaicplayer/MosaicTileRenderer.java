package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.PrileNex.artworkprovider.ArtworkDrawer;
import com.PrileNex.artworkprovider.ArtworkView;

/**
 * Tile renderer for the library artwork grid, falling back to the entry's icon when no artwork is given.
 */
class MosaicTileRenderer implements ArtworkDrawer {

    /**
     * Reference to the library page.
     */
    final LibraryListBuilder bitmapSource;

    /**
     * Ten density-independent pixels, converted to pixels.
     */
    private float cornerRadius;

    /**
     * Paint object kept by the renderer.
     */
    private Paint paint;

    /**
     * Construct the tile renderer used for the mosaic.
     * @param bitmapSource The library page that supplies icons for missing artwork.
     * @param context The context that provides access to resources.
     */
    public MosaicTileRenderer(LibraryListBuilder bitmapSource, Context context) {
        // Only the page reference is kept here; the context is used once, to read display metrics.
        this.bitmapSource = bitmapSource;
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
        paint = new Paint();
    }

    @Override
    public void draw(ArtworkView view, Rect clip, Canvas canvas, Bitmap content, int threadIndex)
    {
        // The view's tag is expected to hold a SongInfo, and any other type throws
        // ClassCastException.
        SongInfo item = (SongInfo)view.getTag();
        if (content == null) {
            content = bitmapSource.getIcon(item);
        }
        if (content != null) {
            // A null source rectangle draws the whole bitmap, scaled to fill the clip rectangle.
            canvas.drawBitmap(content, null, clip, null);
        }
        else {
            canvas.drawColor(Color.RED); // no artwork and no icon
        }
    }
}
