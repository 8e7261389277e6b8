/*
 * Fills the artist panel with a centre crop of the picture. drawOverlay picks the largest source
 * rectangle with the view's aspect ratio and stretches it over the whole target, with no inset and
 * no frame. The target bitmap comes from the inherited transform.
 */
package com.PrileNex.mosaicplayer.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkView;

/**
 * Artist image panel: the picture is cropped about its centre to the view's shape and scaled to
 * fill the view. The bitmap it draws into is made as the album panel's is.
 */
class RightArtworkRenderer extends LeftArtworkRenderer {
    private Rect srcRect = new Rect();

    RightArtworkRenderer(PlayerBackground background) {
        super(background);
    }

    @Override
    public void drawOverlay(ArtworkView view, Canvas canvas, Bitmap finalBitmap, Bitmap overlayBitmap) {
        int width = finalBitmap.getWidth();
        int height = finalBitmap.getHeight();
        finalBitmap.eraseColor(Color.TRANSPARENT);
        // With no picture the panel stays transparent; unlike the album panel, the frame is not
        // drawn here either.
        if (overlayBitmap == null) {
            return;
        }
        int srcWidth = overlayBitmap.getWidth();
        int srcHeight = overlayBitmap.getHeight();
        // Keeps the view's aspect ratio: a 400x200 picture in a square view uses its middle 200x200.
        if ((long) srcWidth * height > (long) srcHeight * width) {
            // Only the width is cut: 400x200 into 100x100 gives cropWidth 200*100/100 = 200,
            // keeping columns 100 to 300.
            int cropWidth = srcHeight * width / height;
            srcRect.set((srcWidth - cropWidth) / 2, 0, (srcWidth + cropWidth) / 2, srcHeight);
        } else {
            // Otherwise the height is cut: 200x400 into 100x100 keeps rows 100 to 300. An exact
            // ratio gives cropHeight equal to srcHeight, so the whole picture is kept.
            int cropHeight = srcWidth * height / width;
            srcRect.set(0, (srcHeight - cropHeight) / 2, srcWidth, (srcHeight + cropHeight) / 2);
        }
        bounds.set(0, 0, width, height);
        canvas.drawBitmap(overlayBitmap, srcRect, bounds, paint);
    }
}
