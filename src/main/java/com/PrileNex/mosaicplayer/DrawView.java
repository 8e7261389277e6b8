package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * This class provides a custom view that follows the 
 * Google Android Drawing model.
 *
 */
public class DrawView extends View 
{
	protected static final String TAG = DrawView.class.getSimpleName();

	/**
	  * By default the drawing cache for this view is disabled.
	  */
	final boolean willCache = false;
	private Rect bounds = null;
	public float offset = 0;

	public DrawView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		initialize();
	}

	public DrawView(Context context) 
	{
		super(context);
		initialize();
	}

	private void initialize() 
	{
		// The drawing cache is off and willNotDraw is cleared, so onDraw runs on every invalidate.
		this.setDrawingCacheEnabled(willCache);
		this.setWillNotCacheDrawing(!willCache);
		this.setWillNotDraw(false);
		bounds = new Rect();
	}

	/**
	 * Gets our internal bounds whenever we move/resize
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) 
	{
		super.onLayout(changed, left, top, right, bottom);
		// Kept in the view's own coordinates, as the draw callback draws on this view's canvas.
		bounds.set(0, 0, right - left, bottom - top);
	}

	private DrawCallback drawListener;
	
	public void setOnDrawListener(DrawCallback listener) 
	{
		this.drawListener = listener;
	}

	/**
	 *	Passes the drawing request along to our registered
	 *	callback
	 */
	@Override
	protected void onDraw(Canvas canvas) 
	{

		// A zero-size view never reaches the callback, including before the first layout.
		if(bounds.width() == 0 || bounds.height() == 0) return;
		if(drawListener != null)
		{
			// The last argument is always null from this view.
			drawListener.onDraw(this, bounds, canvas, null);
		}
	}
}
