/*
 * Draws a horizontally centred track bitmap and a thumb whose top sits at progress times the free
 * height, then lets a drag that starts on the thumb move progress and report it to the scroll
 * listener. While a finger is down the parent is asked not to intercept touches. onTouchEvent
 * reads the thumb's height with no null check, so setBitmaps must run before touches arrive.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class ScrollThumbView extends View {
	public void setOnScrollListener(ScrollPositionListener listener) {
		this.scrollListener = listener;
	}

	private ScrollPositionListener scrollListener;
	private float progress;
	private boolean progressPending;
	private Paint paint;

	private Bitmap background;
	private Bitmap thumb;

	public ScrollThumbView(Context context) {
		super(context);
		progress = 0f;  // 0..1
		// Forces the first setProgress call to apply and redraw even when it passes 0.
		progressPending = true;
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	public void setProgress(float progress) {
		if (this.progress == progress && !progressPending)
			return;
		progressPending = false;
		this.progress = progress < 0 ? 0 : (progress > 1 ? 1 : progress);
		invalidate();
	}
	
	int touchState = 0;
	private int dragStartY;
	float dragStartProgress;
	float dragProgress;
	ViewParent parentView;

	@Override public boolean onTouchEvent(MotionEvent event) {
		if (parentView == null)
			parentView = getParent();
		int y = (int)event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchState = 0;
			//  disable parent scroll view events while dragging thumb
			if (parentView != null)
				parentView.requestDisallowInterceptTouchEvent(true);
			// Hit test: with height 400, thumb 40 and progress 0.5, thumbTop is 180 and only y
			// strictly between 180 and 220 starts a drag.
			int thumbTop = (int)((getHeight() - thumb.getHeight()) * progress);
			int pos = y > thumbTop && y < thumbTop + thumb.getHeight() ? 1 : 0;
			if (pos != 0) {
				touchState = 1;
				dragStartY = y;
				dragStartProgress = progress;
				dragProgress = progress;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (parentView != null)
				parentView.requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == 1) {
				float dy = y - dragStartY;
				// Finger travel over the free height: moving 36 px on a 360 px free track adds 0.1
				// to the starting progress.
				float clipY = dy / (float)(getHeight() - thumb.getHeight());
				float newProgress = dragStartProgress + clipY;
				if (newProgress < 0)
					newProgress = 0;
				if (newProgress > 1)
					newProgress = 1;
				// Only changes reach setProgress and the listener, so a finger held past either
				// end reports once.
				if (dragProgress != newProgress) {
					dragProgress = newProgress;
					setProgress(dragProgress);
					if (scrollListener != null)
						scrollListener.onScrollChanged(this, dragProgress);
				}
			}
			break;
		default:
			break;
		}

		return true;
	}

	public void setBitmaps(Bitmap background, Bitmap thumb) {
		this.background = background;
		this.thumb = thumb;
	}

	@Override public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int xcenter = getWidth() / 2;
		if (background != null) {
			int bgwidth = background.getWidth();
			int left = xcenter - bgwidth / 2;
			canvas.drawBitmap(background, left, 0, paint);
		}
		
		if (thumb != null) {
			int height = thumb.getHeight();
			int top = (int)((getHeight() - height) * progress);
			int left = getWidth() / 2 - thumb.getWidth() / 2;
			canvas.drawBitmap(thumb, left, top, paint);
		}
	}
	
}
