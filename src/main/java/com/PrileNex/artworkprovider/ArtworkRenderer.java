/*
 * Lets callers transform an ArtworkView's source bitmap and draw an overlay bitmap onto a canvas.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface ArtworkRenderer {
    Bitmap transform(ArtworkView view, Bitmap src);
    
    void drawOverlay(ArtworkView view, Canvas canvas, Bitmap finalBitmap, Bitmap overlayBitmap) ;
}
