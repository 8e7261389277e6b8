package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Layout that can be rotated by a given angle.
 * 
 * On API levels below 11 the rotation is applied to the canvas while drawing,
 * otherwise the view's own rotation is used.
 *
 */
public class RotateView extends RelativeLayout {

	public RotateView(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}
	
	private float angle = 0;
	

	
	@SuppressLint("NewApi")
	public void setAngle(float angle) {
		// From API 11 the view's own rotation is used and angle is zeroed, so dispatchDraw does
		// not rotate the canvas a second time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setRotation(angle);
			this.angle = 0;
		} else {
			this.angle = angle;
		}		
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Pivots on the center, e.g. a 200×100 view turns about (100, 50). save and restore always
		// run as a pair.
		if (angle != 0) {
			canvas.save();		
			canvas.rotate(angle, this.getWidth()/2, this.getHeight()/2);
		}
		super.dispatchDraw(canvas);
		if (angle != 0) {
			canvas.restore();
		}
	}
}
