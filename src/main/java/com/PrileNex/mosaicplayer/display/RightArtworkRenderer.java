package com.PrileNex.mosaicplayer.display;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

/**
 * Artist image panel: the picture is cropped about its centre to the view's shape and scaled to
 * fill the view.
 */
class RightArtworkRenderer implements ArtworkRenderer {
    final PlayerBackground background;
    private Paint paint;
    private Rect srcRect;
    private Rect dstRect;

    RightArtworkRenderer(PlayerBackground background) {
        this.background = background;
        paint = new Paint();
        paint.setFilterBitmap(true);
        srcRect = new Rect();
        dstRect = new Rect();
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
        finalBitmap.eraseColor(0);
        if (overlayBitmap == null) {
            return;
        }
        int srcWidth = overlayBitmap.getWidth();
        int srcHeight = overlayBitmap.getHeight();
        // Keeps the view's aspect ratio: a 400x200 picture in a square view uses its middle 200x200.
        if ((long) srcWidth * height > (long) srcHeight * width) {
            int cropWidth = srcHeight * width / height;
            srcRect.set((srcWidth - cropWidth) / 2, 0, (srcWidth + cropWidth) / 2, srcHeight);
        } else {
            int cropHeight = srcWidth * height / width;
            srcRect.set(0, (srcHeight - cropHeight) / 2, srcWidth, (srcHeight + cropHeight) / 2);
        }
        dstRect.set(0, 0, width, height);
        canvas.drawBitmap(overlayBitmap, srcRect, dstRect, paint);
    }
}
