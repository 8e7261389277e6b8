/*
 * A TextView that replaces its whole draw to paint its text centred along a vertical line, reading
 * from bottom to top. It uses its own Paint, whose size follows setTextSize and whose alpha
 * follows onSetAlpha. Because super.draw is never called, the normal TextView rendering and
 * background are not drawn.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

/**
 * Class VerticalTextView.
 * A TextView whose text is drawn vertically, from bottom to top.
 */
public class VerticalTextView extends TextView {
	private float textSize;
	Paint paint = new Paint();
	int alpha;
	private boolean initialized;


	@SuppressLint("NewApi")
	public VerticalTextView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		textSize = this.getTextSize();
		paint.setTextSize(textSize);
		paint.setTextScaleX(this.getTextScaleX());
		alpha = 0xFF;
		initialized = false;


		if (Build.VERSION.SDK_INT >= 11) {
			 setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public void setTextSize(float size) {
		textSize = size;
		paint.setTextSize(textSize);
	}

	@Override
	protected boolean onSetAlpha(int alpha) {
		boolean result = super.onSetAlpha(alpha);
		// When the view takes over alpha handling, the value is kept and applied to the paint in
		// draw. Otherwise the text stays fully opaque.
		if (result) {
			this.alpha = alpha;
		} else {
			this.alpha = 0xFF;
		}
		return result;
	}


	@Override
	public void draw(Canvas canvas) 	{
		int textColor = getCurrentTextColor();
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(textColor);
		if (alpha != 0xFF) {
			// The view alpha scales the colour's own alpha, so 128 with an opaque colour gives
			// 128.
			paint.setAlpha((alpha * Color.alpha(textColor)) / 255);
		}

		Path textPath = new Path();
		// The path runs from the bottom edge to the top at x = (width + textSize/2)/2. Width 40
		// and size 20 give x = 25.
		textPath.moveTo((getWidth() + (textSize)/2) / 2, getHeight());
		textPath.lineTo((getWidth() + (textSize)/2) / 2, 0);

		canvas.drawTextOnPath(getText().toString(), textPath, 0, 0, paint);
	}

}
