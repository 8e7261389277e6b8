/*
 * Callback for custom drawing that gets the view, dirty rectangle, canvas and back-buffer bitmap.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public interface DrawCallback {
	public abstract void onDraw(DrawView view, Rect dirtyRect, Canvas graphics,
			Bitmap backBuffer);
}
