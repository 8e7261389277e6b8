package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class OverlayRenderer implements DrawCallback {
	final PlayerBar ins;

	OverlayRenderer(PlayerBar a_ins)
	{
		ins = a_ins;
	}

	@Override
	public void onDraw(DrawView view, Rect bounds, Canvas canvas, Bitmap buffer) 
	{
		Paint paint = null;
		// A Paint is only built when the thumb is partly transparent; a null paint draws it fully
		// opaque.
		if (ins.progressAlpha != 255) {
			paint = new Paint();
			paint.setAlpha(ins.progressAlpha);
		}
		if (ins.thumbImage != null) canvas.drawBitmap(ins.thumbImage, 0, 0, paint);
	}
}
