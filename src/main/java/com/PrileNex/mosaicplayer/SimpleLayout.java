package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.PrileNex.mosaicplayer.display.PlayerBackground;

/**
 * This fake parent should handle layouts in a simple manner.
 * 
 * It only lays out the player background child, using the parent's geometry.
 *
 */
public class SimpleLayout extends ViewGroup {

	public SimpleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* (non-Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		PlayerBackground v = (PlayerBackground) findViewById(R.id.PlayerBackground);
		if (v != null) {
			// Child coordinates are relative to this view, so the child gets origin 0,0 and this
			// view's size. For example, l=10 and r=490 give a width of 480.
			v.layout(0, 0, r-l, b-t);
		}
	}

}
