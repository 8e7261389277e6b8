/*
 * ImageView that keeps a fixed aspect ratio by deriving its height from the width it is offered.
 */
package com.PrileNex.mosaicplayer.Widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView whose height is its measured width times a scale factor.
 */
public class AutoHeightImageView extends ImageView {
	float scale = 1.0f;
	
	public AutoHeightImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the offered width whatever the spec mode is; the height is width times scale,
		// truncated, so 300 times 0.75 gives 225.
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, (int) (width * scale));
	}
}
