/*
 * Draws artwork for a PlayerView. It scales the supplied bitmap to fill the target rect or, when
 * there is no bitmap or no active song, draws the provider's default image inset inside the rect.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkView;

class ArtworkDrawer implements com.PrileNex.artworkprovider.ArtworkDrawer {
    final PlayerView owner;
    /**
     * The paint and the bounds are made once and reused on every draw call.
     */
    Paint paint;
    Rect bounds;

    ArtworkDrawer(PlayerView owner) {
        this.owner = owner;
        paint = new Paint();
        bounds = new Rect();
    }

    @Override
    public void draw(ArtworkView artworkView, Rect rect, Canvas canvas, Bitmap bitmap, int drawingState) {
        paint.setFilterBitmap(true);

        // With no active song, any supplied bitmap is dropped so that the placeholder is drawn
        // instead.
        if (owner.playbackController.getPlaylist().getActiveSong() == null) {
            bitmap = null;
        }

        if (bitmap == null) {
            Bitmap placeholder = owner.activity.playerManager.getArtworkProvider().getDefaultBitmap();
            bounds.set(rect);
            // Insets 5% on each side: a 200 by 100 rect at the origin gives bounds from 10,5 to
            // 190,95.
            bounds.left = rect.left + (int) (rect.width() * 0.05f);
            bounds.top = rect.top + (int) (rect.height() * 0.05f);
            bounds.right = rect.left + (int) (rect.width() * 0.95f);
            bounds.bottom = rect.top + (int) (rect.height() * 0.95f);
            canvas.drawBitmap(placeholder, null, bounds, paint);
        } else {
            canvas.drawBitmap(bitmap, null, rect, paint);
        }
    }
}
