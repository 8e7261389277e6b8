/*
 * Horizontal seek bar drawn by hand, holding a progress fraction from 0 to 1 and reporting touches
 * to a ViewGestureListener. The usable track is the view width minus its height, inset half a
 * height at each end, so the thumb center runs from height/2 to width - height/2. onTouchEvent
 * starts a drag when the touch lands within half a height of the thumb center, and otherwise jumps
 * progress to the touch point, reporting select, scroll and release at once. onDraw paints track,
 * progress, thumb and marks from bitmaps when they are set, and falls back to gradient lines
 * prepared in onLayout.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.PrileNex.artworkprovider.ImageUtils;

/**
 * This class represents a horizontal seek bar with optional
 * bitmaps for the track, progress, thumb and marks.
 *
 */
public class HSeekBar extends View 
{
	/**
	 * Constructor for HSeekBar
	 * @param context Context to use
	 * @param attrs AttributeSet to use
	 */
	public HSeekBar(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		// Filtering smooths the bitmaps, which onDraw always scales into computed rectangles.
		paint.setFilterBitmap(true);
	}

	/**
	 * Constructor for HSeekBar
	 * @param context Context to use
	 */
	public HSeekBar(Context context) 
	{
		super(context);
		paint.setFilterBitmap(true);
	}

	/**
	 * Built in onLayout from the current size, so they stay null until the first layout pass.
	 */
	private LinearGradient trackGradient;
	private LinearGradient progressGradient;
	private float progress = 0;
	/**
	 * Makes the very first setProgress invalidate even when the value equals the initial 0.
	 */
	private boolean firstDraw = true;

	private Rect markRect = new Rect();
	private Rect thumbRect = new Rect();

	private RectF trackRect = new RectF();
	/**
	 * 1 while a drag that began on the thumb is in progress, 0 otherwise.
	 */
	int dragState = 0;

	private ViewGestureListener listener;

	private float[] marks;

	/**
	 * Last value passed to the listener during a touch; moves that produce the same value are not
	 * reported again.
	 */
	float touchValue;

	float dragStartValue;

	/**
	 * Looked up lazily on the first touch rather than in the constructor.
	 */
	ViewParent parent;

	private Bitmap marksBitmap;

	private Bitmap trackBitmap;

	private Bitmap progressBitmap;

	private Bitmap thumbBitmap;

	private int dragStartX;

	private Paint paint;

	{
		// Instance initializer; it runs before either constructor body, so paint exists when they
		// call setFilterBitmap.
		paint = new Paint();
	}

	public void setOnSeekListener(ViewGestureListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Mark positions use the same 0..1 scale as progress.
	 */
	public void setMarks(float[] marks)
	{
		this.marks = marks;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) 
	{
		if(parent == null)
		{
			parent = this.getParent();
		}

		int height = this.getHeight(); 
		int width = this.getWidth(); 
		
		// Worked example: width 300 and height 40 give a 260-pixel track; progress 0.5 puts the
		// thumb center at 130 + 20 = 150.
		int progressWidth = height;

		int progressValue = width - progressWidth;
		
		int thumbCenterX = (int)(progressValue * progress) + ((progressWidth / 2));
		
		final int action = e.getAction();
		switch (action & MotionEvent.ACTION_MASK) 
		{
			case MotionEvent.ACTION_DOWN:
				dragState = 0;
				if(parent != null)
				{
					// Stops the parent, such as a scroll view, from taking over the gesture;
					// released again on ACTION_UP or ACTION_CANCEL.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				int touchX = (int)e.getX();
				// Hit test on the thumb: with the center at 150 and height 40, touches between 130
				// and 170 start a drag.
				if((touchX > thumbCenterX - (height / 2)) & (touchX < (thumbCenterX + (height / 2))))
				{
					dragState = 1;
					dragStartX = touchX;
					dragStartValue = progress;
					touchValue = progress;
					if(listener != null)
					{
						listener.onViewSelected(this);
					}
					break;
				}
				// A touch off the thumb maps to a new value; touchX 60 gives (60 - 20) / 260,
				// about 0.154. setProgress clamps the stored progress to 0..1.
				float newVal = ((float)(touchX - (height / 2)) / (float)progressValue);
				if(progress != newVal)
				{
					touchValue = newVal;
					setProgress(touchValue);
					if(listener != null)
					{
						listener.onViewSelected(this);
					}
					if(listener != null)
					{
						listener.onViewScrolled(this, touchValue);
					}
					if(listener != null)
					{
						listener.onViewReleased(this);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(dragState == 1)
				{
					// Progress follows the finger by pixel offset from the drag start; moving 26
					// pixels on a 260-pixel track adds 0.1, clamped to 0..1 below.
					float val = (float)(((int)e.getX() - dragStartX));
					float normVal = val / (float)progressValue;
					float change = normVal + dragStartValue;
					if(change < 0)
					{
						change = 0;
					}
					if(change > 1)
					{
						change = 1;
					}
					if(touchValue != change)
					{
						touchValue = change;
						setProgress(touchValue);
						if(listener != null)
						{
							listener.onViewScrolled(this, touchValue);
						}
					}
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if(parent != null)
				{
					// Gives interception back to the parent on both up and cancel, ending the hold
					// taken on ACTION_DOWN.
					parent.requestDisallowInterceptTouchEvent(false);
				}
				// Only drags report release here; a jump on ACTION_DOWN has already reported its
				// release.
				if(dragState == 1)
				{
					dragState = 0;
					if(listener != null)
					{
						listener.onViewReleased(this);
					}
				}
				break;
			case MotionEvent.ACTION_OUTSIDE:
		}
		return true;
	}
	
	/**
	 * Does not invalidate; the new bitmaps appear on the next redraw.
	 */
	public void setBitmaps(Bitmap track, Bitmap progress, Bitmap thumb, Bitmap marks)
	{
		this.trackBitmap = track;
		this.progressBitmap = progress;
		this.thumbBitmap = thumb;
		this.marksBitmap = marks;
	}

	/**
	 * Sets the progress as a float value between 0 & 1
	 * @param progress The new progress of the bar
	 */
	public void setProgress(float progress)
	{
		// Skips the redraw when the value is unchanged, except on the first call.
		if(this.progress != progress || this.firstDraw)
		{
			firstDraw = false;
			if(progress < 0)
			{
				progress = 0;
			}
			if(progress > 1)
			{
				progress = 1;
			}
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int width = right - left;
		int height = bottom - top; 

		// With MIRROR tiling the gradient goes from transparent at height/2 to full color at
		// width/2 and back to transparent at width - height/2, so both line ends fade out.
		trackGradient = new LinearGradient((height / 2), 0,  (width / 2), 0, Color.argb(0, 51, 183, 232), 
			Color.rgb(51, 183, 232), Shader.TileMode.MIRROR);
		progressGradient = new LinearGradient((height / 2), 0,  (width / 2), 0, Color.argb(0, 142, 142, 142), 
			Color.rgb(142, 142, 142), Shader.TileMode.MIRROR);
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		 
		int height = this.getHeight();
		int halfHeight = this.getHeight() / 2;
		
		int progressWidth = height;

		int progressValue = this.getWidth() - progressWidth;

		int thumbCenterX = (int)(progressValue * progress) + ((progressWidth / 2));
		
		// Half-thickness of the bar: height 40 gives 20 / 6 = 3, and very small views are held at
		// 2.
		int thickness = halfHeight / 6;
		
		if (thickness < 2)
			thickness = 2;
			
		if(trackBitmap != null)
		{
			trackRect.set((height / 2), halfHeight - thickness, (height / 2) + progressValue, halfHeight + thickness);
			canvas.drawBitmap(trackBitmap, null, trackRect, paint);
		}
		if(progressBitmap != null)
		{
			trackRect.set((height / 2), halfHeight - thickness, thumbCenterX, halfHeight + thickness);
			canvas.drawBitmap(progressBitmap, null, trackRect, paint);
		}
		// The small thumb, as tall as the bar, is drawn only when all three bitmaps are set; the
		// larger thumb further down covers the thumb-only case.
		if(thumbBitmap != null && trackBitmap != null && progressBitmap != null)
		{
			trackRect.set(thumbCenterX - (float)thickness, halfHeight - thickness, (float)thickness + thumbCenterX, halfHeight + thickness);
			canvas.drawBitmap(thumbBitmap, null, trackRect, paint);
		}
		
		if(trackBitmap == null && progressBitmap == null)
		{
			paint.setShader(trackGradient);
			paint.setColor(-13387800);
			
			int size = halfHeight / 6;
			
			if (size < 2)  
				size = 2; 
				
			paint.setStrokeWidth(size);
			// The colored line runs from the track start to the thumb and the gray one from the
			// thumb to the track end.
			canvas.drawLine((height / 2), halfHeight, thumbCenterX, halfHeight, paint);
			paint.setShader(progressGradient);
			paint.setColor(ImageUtils.toGrayscale(-13387800));
			canvas.drawLine(thumbCenterX, halfHeight, (height / 2) + progressValue, halfHeight, paint);
			paint.setShader(null);
		}
		if(marks != null)
		{
			int count = marks.length;
			for(int i = 0; i < count; i++)
			{
				// A mark at 0.25 on a 260-pixel track with halfHeight 20 lands at x = 65 + 20 =
				// 85.
				int x = (int)(marks[i] * progressValue) + halfHeight;
				if (marksBitmap == null)
					canvas.drawLine(x, 0, x, height, paint);
				else
				{
					int centerY = halfHeight;

					// The mark bitmap is scaled to halfHeight tall and then halved in width; a 10
					// by 40 bitmap with halfHeight 20 gives 5, then 2, so the rect is x - 1 to x +
					// 1 wide and halfHeight / 2 tall.
					int bendWidth = marksBitmap.getWidth() * centerY / marksBitmap.getHeight();
					bendWidth = bendWidth / 2;
					markRect.set(x - bendWidth / 2, centerY - halfHeight / 4, x + bendWidth / 2, centerY + halfHeight / 4);
				 
					canvas.drawBitmap(marksBitmap, null, markRect, paint);
				}
			}
		}
		
		
		if(thumbBitmap != null && progressBitmap == null && trackBitmap == null)
		{
			// The thumb-only case draws a square two thirds of the height on a side, centered on
			// the thumb.
			int left = thumbCenterX - (height / 3);
			int top = (this.getHeight() / 2) - (height / 3);
			thumbRect.set(left, top, left + ((height / 3) * 2), top + ((height / 3) * 2));
			canvas.drawBitmap(thumbBitmap, null, thumbRect, paint);
		}
	}
}
