/*
 * Button that draws a signed time as "hh:mm:ss" by cutting glyphs from one digit sheet and scaling
 * them to the view height. glyphLeft and glyphRight give each glyph's column range: index 0 serves
 * the minus sign, 1 the colon, 2 to 10 the digits 1 to 9 and 11 the digit 0.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.Button;

public class TimeDisplayButton extends Button {
	public void setValue(boolean negative, int value) {
		this.negative = negative;
		this.value = Math.abs(value);
		invalidate();
	}
	
    private boolean negative;
	private int value;
    private Bitmap digitSheet;
    private Paint paint;

    private final int[] glyphLeft = new int[] { 0, 28, 48, 84, 125, 164, 208, 248, 290, 330, 370, 412 };
    private final int[] glyphRight = new int[] { 20, 38, 66, 118, 158, 202, 240, 283, 323, 365, 406, 447 };
    
	public TimeDisplayButton(Context context) {
		super(context);
		digitSheet = BitmapFactory.decodeResource(getResources(), R.drawable.numbers);
		setBackgroundDrawable(null);
		negative = false;
		value = 0;
		paint = new Paint();
		paint.setFilterBitmap(true);
		this.setSoundEffectsEnabled(false);
	}

	@Override public void onDraw(Canvas canvas) {
		drawTime(canvas, 0, 0, negative, value);
	}

	/**
	 * Takes seconds: 3725 gives 1 hour, 125 left, 2 minutes and 5 seconds, so "01:02:05"; hours
	 * are clamped to 0..99.
	 */
	public static String formatTime(int time) {
		int hours = time / 3600;
		int rem = time - hours * 3600;
		int mins = rem / 60;
		int secs = rem - mins * 60;
		if (hours < 0)
			hours = 0;
		if (hours > 99)
			hours = 99;
		String text = Math.abs(hours) < 10 ? "0" : "";
		text += Integer.toString(Math.abs(hours)) + ":";
		text += Math.abs(mins) < 10 ? "0" : ""; 
		text += Integer.toString(mins) + ":";
		text += Math.abs(secs) < 10 ? "0" : "";
		text += Integer.toString(secs);
		return text;
	}
	
	private void drawTime(Canvas canvas, int x, int y, boolean negative, int value) {
		// Scales sheet pixels to view pixels so the glyph row fills the view height.
		float factor = (float)getHeight() / (float)digitSheet.getHeight();  
		String text = !negative ? " " : "-";
		text += formatTime(value);
    	for (int i = 0; i < text.length(); i++) {
    		int gleft;
    		int gright;
    		int gwidth;
    		char ch = text.charAt(i);
    		switch (ch) {
    		// The leading space of a positive value draws nothing and only advances one cell, the
    		// width of glyph 11 scaled and spaced by 1.15.
    		case ' ':
    			gleft = glyphLeft[0];
    			gright = glyphRight[0];
    			gwidth = glyphRight[11] - glyphLeft[11];
    			x = (int) (gwidth * factor * 1.15f + x);
    			continue;
    		case '-':
    			gleft = glyphLeft[0];
    			gright = glyphRight[0];
    			gwidth = glyphRight[11] - glyphLeft[11];
    			break;
    		case ':':
    			gleft = glyphLeft[1];
    			gright = glyphRight[1];
    			// The colon occupies half a cell.
    			gwidth = (glyphRight[11] - glyphLeft[11]) / 2;
    			break;
    		case '0':
    			gleft = glyphLeft[11];
    			gright = glyphRight[11];
    			gwidth = gright - gleft;
    			break;
    		default:
               	int digit = 1 + text.charAt(i) - '0';
            	gleft = glyphLeft[digit];
            	gright = glyphRight[digit];
            	gwidth = glyphRight[11] - glyphLeft[11];
            	break;
    		}
    		// Centres a narrower glyph in its cell: the colon's 10-column glyph in a 17-column
    		// half cell gives dx of 3.5 times factor.
    		float dx = factor * (float)(gwidth - (gright - gleft)) / 2f;
    		RectF rect = new RectF(
    				x + dx, 
    				y, 
    				dx + x + (gright - gleft) * factor, 
    				y + digitSheet.getHeight() * factor); 
	    	Rect src = new Rect(gleft, 0, gright, digitSheet.getHeight());
	    	canvas.drawBitmap(digitSheet, src, rect, paint);
    		// Each step moves x by 1.15 cells truncated to whole pixels.
    		x += (int) (factor * gwidth * 1.15f);
    	}
	}
	
}
