package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws the final bitmap of an ArtworkView into a canvas region. The view and the alpha to draw
 * at are passed along.
 */
public interface ArtworkDrawer {
    /**
     * Draw the bitmap into bounds
     * 
     * @param finalBitmap
     *            the resulting bitmap
     * @param bounds
     *            the drawing region
     * @param canvas
     *            the Canvas upon which to draw the Bitmap
     * @param alpha
     *            the alpha to draw at, from 0 to 255
     */
    void draw(ArtworkView view, Rect bounds, Canvas canvas, Bitmap finalBitmap,
            int alpha);
}
