package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.TypedValue;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

/**
 * Mask renderer that draws artwork into rounded tiles.
 */
class RoundedMaskRenderer implements ArtworkRenderer {
    final LibraryListBuilder owner; // reference to the instantiating class
    final int maskColor;
    private float cornerRadius;
    private PorterDuffXfermode xfermode; // cutout xfer mode for the paint
    private RectF rect; // constant rectangle (scratchpad)
    private Paint paint; // constant paint object

    /**
     * construct the renderer
     * @param top the instantiating class
     * @param context the context
     */
    public RoundedMaskRenderer(LibraryListBuilder top, Context context)
    {
        owner = top;
        // The alpha byte is 0xFF, so the mask is fully opaque and SRC_IN keeps the artwork at full
        // strength inside it.
        maskColor = 0xFF424242;

        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN); // only draw matching pixels
        rect = new RectF();
        paint = new Paint();
        paint.setAntiAlias(true); // keeps the edges smooth
        paint.setFilterBitmap(true); // no blocky pixels
    }

    /**
     * Both bitmaps must be non-null. content only supplies the tile size, and looseContent is the
     * image actually drawn.
     */
    @Override
    public void drawOverlay(ArtworkView view, Canvas canvas, Bitmap content, Bitmap looseContent)
    {
        // The right-hand corners sit at twice the width, so on a canvas the size of content only
        // the two left corners show rounded.
        rect.set(0,0, content.getWidth() * 2, content.getHeight()); // something wider than the tile
        paint.setXfermode(null); // hard edge, no alpha mix
        canvas.drawARGB(0, 0, 0, 0); // no change outside the shape
        paint.setColor(maskColor); // load a solid opaque color to the fill
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint); // draw the rounded rect
        // SRC_IN keeps source pixels only where the destination already has alpha, so the mask
        // must be drawn before this step.
        paint.setXfermode(xfermode); // restrict drawing to matching pixels
        rect.set(0,0, content.getWidth(), content.getHeight()); // fit to the tile size
        // looseContent is scaled to content's size, whatever its own dimensions are.
        canvas.drawBitmap(looseContent, null, rect, paint); // copy the source image
    }

    @Override
    public Bitmap transform(ArtworkView view, Bitmap content) {
        return null; // no transformed bitmap
    }
}
