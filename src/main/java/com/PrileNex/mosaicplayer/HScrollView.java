package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * This class provides a horizontal layout container
 * for the combined controls for each frequency band
 *
 */
public class HScrollView extends HorizontalScrollView
{
	private BoundsListener layoutListener;
	int lastWidth = 0;
	int lastHeight = 0;

	@SuppressWarnings("javadoc")
	public HScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Sets listener for notifications of view bounds changing.
	 * @param listener The BoundsListener to register
	 */
	public void setOnLayoutChangeListener(BoundsListener listener)
	{
		this.layoutListener = listener;
	}

	/**
 	 * Overridden onLayout to notify listener of the new 
 	 * bounds.
 	 * @param changed Boolean indicating if the view
 	 * has changed size or not
 	 * @param left The new left bound
 	 * @param top The new top bound
 	 * @param right The new right bound
 	 * @param bottom The new bottom bound
 	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left;
		int height = bottom - top;
		// When the size is unchanged the whole pass is skipped, super.onLayout included, so
		// children are not re-laid out and same-size moves never notify the listener. The first
		// 0x0 pass is skipped too. The listener lays the child out by hand after super.onLayout,
		// which alone would give it back its measured width.
		if(width == lastWidth && height == lastHeight)
		{
			return;
		}
		lastWidth = width;
		lastHeight = height;
		super.onLayout(changed, left, top, right, bottom);
		if(layoutListener != null)
		{
			layoutListener.onBoundsChanged(changed, left, top, right, bottom);
		}
	}
	
	@Override
	public void requestChildFocus(View child, View focused)
	{
		// Super is not called, so focusing a child never scrolls the view to it.
		Log.d("WHAT", "COOL");
	}
	
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle, boolean immediate)
	{
		// Refusing these requests keeps children from scrolling the view to themselves.
		return false;
	}
}
