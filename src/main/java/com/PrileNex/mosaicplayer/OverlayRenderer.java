/*
 * Draws the bar's thumbImage at the canvas origin. A Paint carrying progressAlpha is made only
 * when that value is not 255; otherwise a null paint draws the image unchanged, and nothing is
 * drawn when there is no image.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class OverlayRenderer implements DrawCallback {
	final PlayerBar bar;

	OverlayRenderer(PlayerBar bar)
	{
		this.bar = bar;
	}

	@Override
	public void onDraw(DrawView view, Rect bounds, Canvas canvas, Bitmap buffer) 
	{
		Paint paint = null;
		if (bar.progressAlpha != 255) {
			paint = new Paint();
			paint.setAlpha(bar.progressAlpha);
		}
		if (bar.thumbImage != null) canvas.drawBitmap(bar.thumbImage, 0, 0, paint);
	}
}
