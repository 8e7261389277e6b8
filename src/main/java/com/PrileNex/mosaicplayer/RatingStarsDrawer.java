/*
 * Draws a row's rating as up to five stars and reads the count from the view's tag, which
 * PlaylistAdapter.getView sets.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class RatingStarsDrawer implements DrawCallback {
    final PlaylistEditDialog activity;
    private Paint paint;
    private Bitmap starBitmap;
    private Rect destRect;

    public RatingStarsDrawer(PlaylistEditDialog activity, Context context) {
        this.activity = activity;
        paint = new Paint();
        paint.setFilterBitmap(true);
        starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_on);
        destRect = new Rect();
    }

    @Override
    public void onDraw(DrawView view, Rect rect, Canvas canvas, Bitmap bitmap) {
        // The tag must hold an Integer; zero draws nothing and values above 5 are capped at 5.
        int draw = (int)view.getTag();
        if (draw ==0) return;
        if (draw >5) draw =5;
        int width = rect.width();
        int height = rect.height();
        int w;
        int startX = width;
        int stars =0;
        // Stars are drawn from the right edge towards the left
        for (int i=0; i<draw; i++) {
            w = ++stars;
            // Each star is a square of side height, placed leftwards from the right edge: with
            // width 200, height 20 and three stars the squares span 180-200, 160-180 and 140-160.
            destRect.set(startX - w * height,0,startX-(w-1)*height,height);
            canvas.drawBitmap(starBitmap,null,destRect,paint);
        }
    }
}
