/*
 * Drawing hooks that take a VerticalPicker and a canvas: one for a background, one for a single
 * item at an index and position, and one for a start-to-end range with optional selection bounds.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ItemPainter {
	public void drawBackground(VerticalPicker picker,Canvas canvas,Paint backPaint,int index,int indexPos);
	public void drawItemRange(VerticalPicker picker,Canvas canvas,Paint objPaint,int start,int end, int selana,boolean withSelection,Rect selectionBounds,Rect viewBounds);
	public void drawItem(VerticalPicker picker,Canvas canvas,Paint objPaint,int index,int indexPos,boolean selected);
}
