/*
 * Keeps all scroll state in scrollOffset. Every change of position or size (drag, fling step, new
 * row count or height, resize) passes through scrollToOffset, which clamps the offset to
 * 0..getMaxOffset and reports the fraction. onTouchEvent sorts one gesture, from ACTION_DOWN to
 * ACTION_UP, into a tap, long tap, drag, fling or pinch, and takes touch interception from the
 * parent while it scrolls or zooms. onDraw paints only the rows that overlap the view, then paints
 * the bottom shader over them.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * The song list of a player page. Rows of equal height are drawn by the ItemPainter and scrolled
 * by dragging or flinging. A tap on a row reports onIndexSelected, a tap held for the long-press
 * time reports onIndexDeselected, and a tap below the rows (or on an empty list) is a click. With
 * pinch zoom enabled, two fingers change the row height, which is reported through setRowHeight when
 * the gesture ends; every scroll is reported through setFraction.
 *
 * It is built off the UI thread, so the constructor creates no Handler and no gesture detector.
 */
public class VerticalPicker extends View {
	Context context;
	/** Pixels scrolled from the top of the first row. */
	int scrollOffset;
	/** The parent at the last touch; a finished fling gives touch interception back to it. */
	ViewParent parent;

	/**
	 * One runnable reused for every animated scroll; removeCallbacks on it cancels any queued
	 * step.
	 */
	private FlingRunnable flinger;
	private ValueListener changedListener;
	private IndexListener itemSelectedListener;
	private ItemPainter rowPainter;
	private ScrollThumbView scrollBar;
	private Bitmap emptyBitmap;
	private Paint paint;
	private Rect prevBounds = new Rect();
	private Rect textBounds = new Rect();
	private Rect emptyRect = new Rect();

	private int rowCount;
	private int rowHeight;
	private int bottomShaderHeight;
	private int dummyHeight;
	private int scrollBarWidth;
	/**
	 * -1 means no highlighted row. Any value outside 0..rowCount-1 makes scrollToSelected do
	 * nothing.
	 */
	private int selectedIndex = -1;
	private boolean pinchZoomEnabled;

	/**
	 * Density-scaled pixel thresholds read once from ViewConfiguration; longPressTime is in
	 * milliseconds.
	 */
	private final int touchSlop;
	private final int minFlingVelocity;
	private final int longPressTime;
	/**
	 * Obtained on the first ACTION_DOWN, then cleared and reused for later gestures.
	 */
	private VelocityTracker velocityTracker;
	private float downY;
	private float lastY;
	private boolean dragging;
	private boolean zooming;
	/**
	 * Finger spacing and row height when the second finger went down; the zoom scales from these
	 * values.
	 */
	private float zoomStartSpacing;
	private int zoomStartHeight;

	public VerticalPicker(Context context) {
		super(context);
		this.context = context;
		flinger = new FlingRunnable(this);
		paint = new Paint();
		paint.setAntiAlias(true);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFlingVelocity = config.getScaledMinimumFlingVelocity();
		longPressTime = ViewConfiguration.getLongPressTimeout();
		setWillNotDraw(false);
	}

	public void setOnChangedListener(ValueListener listener) {
		changedListener = listener;
	}

	public void setOnItemSelectedListener(IndexListener listener) {
		itemSelectedListener = listener;
	}

	public void setOnDrawRowListener(ItemPainter painter) {
		rowPainter = painter;
		invalidate();
	}

	/**
	 * The scroll bar is hidden while every row fits in the view.
	 */
	public void setScrollBar(ScrollThumbView scrollBar) {
		this.scrollBar = scrollBar;
		updateScrollBar();
	}

	public void setPinchZoomEnabled(boolean enabled) {
		pinchZoomEnabled = enabled;
	}

	public void setRowCount(int count) {
		rowCount = count;
		// A list that shrank may leave the offset past its new end.
		scrollToOffset(scrollOffset, false);
		updateScrollBar();
		invalidate();
	}

	public int getRowCount() {
		return rowCount;
	}

	/**
	 * The scroll offset is scaled with the height, so the rows in view stay about the same.
	 */
	public void setRowHeight(int height) {
		if (height == rowHeight) {
			return;
		}
		if (rowHeight > 0 && height > 0) {
			// Example: offset 300 with the height changed from 40 to 60 becomes 450. The long
			// product keeps large offsets from overflowing an int.
			scrollOffset = (int) ((long) scrollOffset * height / rowHeight);
		}
		rowHeight = height;
		scrollToOffset(scrollOffset, false);
		updateScrollBar();
		invalidate();
	}

	public void setBottomShaderHeight(int height) {
		bottomShaderHeight = height;
		invalidate();
	}

	/**
	 * Blank space after the last row, so it can be scrolled clear of the bottom shader.
	 */
	public void setDummyHeight(int height) {
		dummyHeight = height;
		updateScrollBar();
	}

	/**
	 * Drawn centred, scaled down to fit if needed, while the list has no rows.
	 */
	public void setEmptyBitmap(Bitmap bitmap) {
		emptyBitmap = bitmap;
		invalidate();
	}

	/**
	 * Width kept free at the right edge, where the scroll bar lies over the list.
	 */
	public void setScrollBarWidth(int width) {
		scrollBarWidth = width;
		invalidate();
	}

	/**
	 * Marks index as the current row (drawn highlighted) and scrolls it into view.
	 */
	public void selectRow(int index, boolean animate) {
		selectedIndex = index;
		scrollToSelected(animate);
		invalidate();
	}

	/**
	 * Scrolls only when the current row is not wholly in view; it then becomes the top row, or as
	 * near the top as the end of the list allows.
	 */
	public void scrollToSelected(boolean animate) {
		if (selectedIndex < 0 || selectedIndex >= rowCount || rowHeight <= 0) {
			return;
		}
		int top = selectedIndex * rowHeight;
		// The visible band stops above the bottom shader. With row height 40, index 5 has top 200;
		// at offset 0, with view height 300 and shader 60, its bottom at 240 is not past 240, so
		// nothing scrolls.
		if (top < scrollOffset || top + rowHeight > scrollOffset + getHeight() - bottomShaderHeight) {
			scrollToOffset(top, animate);
		}
	}

	/**
	 * fraction runs from 0 (first row at the top) to 1 (end of the list at the bottom).
	 */
	public void scrollTo(float fraction, boolean animate) {
		// Example: fraction 0.5 with a maximum of 120 scrolls to 60. The product is truncated to
		// an int.
		scrollToOffset((int) (fraction * getMaxOffset()), animate);
	}

	/**
	 * offset is clamped to the list. An animated scroll runs through the FlingRunnable, which calls
	 * back here without animation for each step.
	 */
	void scrollToOffset(int offset, boolean animate) {
		int max = getMaxOffset();
		if (offset > max) offset = max;
		if (offset < 0) offset = 0;
		if (animate) {
			// A step of an earlier scroll still queued would run alongside the new one.
			removeCallbacks(flinger);
			flinger.startFling(300, offset);
			return;
		}
		if (offset != scrollOffset) {
			scrollOffset = offset;
			invalidate();
		}
		if (changedListener != null) {
			// Reported even when the offset did not change. An offset of 60 out of 120 reports
			// 0.5, and a list that fits in the view reports 0.
			changedListener.setFraction(max > 0 ? (float) scrollOffset / max : 0f);
		}
	}

	private int getMaxOffset() {
		// Example: 10 rows of 40, dummy height 20 and view height 300 give 120. A list shorter
		// than the view gives 0.
		int max = rowCount * rowHeight + dummyHeight - getHeight();
		return max > 0 ? max : 0;
	}

	private void updateScrollBar() {
		if (scrollBar != null) {
			// Before layout the height is 0, and the bar is left visible then, even for an empty
			// list.
			scrollBar.setVisibility(getHeight() > 0 && getMaxOffset() == 0 ? INVISIBLE : VISIBLE);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The maximum offset depends on the view height, so the offset is clamped again after a
		// resize.
		scrollToOffset(scrollOffset, false);
		updateScrollBar();
	}

	/**
	 * Blits a bitmap of this view, drawn earlier with draw(), at this view's place in the parent.
	 */
	public void drawRowBitmaps(Canvas canvas, Bitmap cache, Paint paint) {
		// getLeft and getTop are positions within the parent, so canvas must be the parent's
		// canvas.
		canvas.drawBitmap(cache, getLeft(), getTop(), paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rows and the empty image are drawn in the width to the left of the scroll bar.
		int width = getWidth() - scrollBarWidth;
		int height = getHeight();
		if (rowCount == 0) {
			if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
				int bw = emptyBitmap.getWidth();
				int bh = emptyBitmap.getHeight();
				// Scaled down to fit, keeping its shape: 400x200 in a 200x300 view becomes 200x100.
				if (bw > width || bh > height) {
					float scale = Math.min((float) width / bw, (float) height / bh);
					bw = (int) (bw * scale);
					bh = (int) (bh * scale);
				}
				// Centred within the drawn width and the full height.
				emptyRect.set((width - bw) / 2, (height - bh) / 2, (width + bw) / 2, (height + bh) / 2);
				canvas.drawBitmap(emptyBitmap, null, emptyRect, paint);
			}
			return;
		}
		// This check also keeps the divisions by rowHeight below from dividing by zero.
		if (rowPainter == null || rowHeight <= 0 || width <= 0) {
			return;
		}
		rowPainter.drawBackground(this, canvas, paint, width, rowHeight);
		// Example: offset 100, row height 40 and view height 200 draw rows 2 to 7. Row 2 starts at
		// y = -20, half hidden above the top.
		int first = scrollOffset / rowHeight;
		int last = (scrollOffset + height) / rowHeight;
		if (last > rowCount - 1) last = rowCount - 1;
		for (int i = first; i <= last; i++) {
			canvas.save();
			canvas.translate(0, i * rowHeight - scrollOffset);
			rowPainter.drawItemRange(this, canvas, paint, i, width, rowHeight, i == selectedIndex,
					prevBounds, textBounds);
			canvas.restore();
		}
		if (bottomShaderHeight > 0) {
			canvas.save();
			canvas.translate(0, height - bottomShaderHeight);
			// Drawn last so the shader lies over the bottom rows.
			rowPainter.drawItem(this, canvas, paint, width, bottomShaderHeight, false);
			canvas.restore();
		}
	}

	private static float spacing(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		// Measures the distance between the first two pointers only.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Saved for each gesture, so later steps and the fling release interception on the
			// same parent.
			parent = getParent();
			// A new touch stops any running scroll animation.
			flinger.stopFling();
			dragging = false;
			zooming = false;
			downY = y;
			lastY = y;
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.clear();
			velocityTracker.addMovement(event);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the event that brings the pointer count to exactly two starts a zoom; a third
			// finger does not restart it.
			if (pinchZoomEnabled && event.getPointerCount() == 2 && rowHeight > 0) {
				zooming = true;
				zoomStartSpacing = spacing(event);
				zoomStartHeight = rowHeight;
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (velocityTracker != null) {
				velocityTracker.addMovement(event);
			}
			if (zooming) {
				if (event.getPointerCount() >= 2 && zoomStartSpacing > 0) {
					// Rows grow with the finger spacing, between 12 px and a quarter of the view.
					int h = (int) (zoomStartHeight * spacing(event) / zoomStartSpacing);
					int max = Math.max(12, getHeight() / 4);
					setRowHeight(h < 12 ? 12 : (h > max ? max : h));
				}
			} else {
				// lastY is reset when the slop is crossed, so the first scroll step does not jump
				// by the slop distance.
				if (!dragging && Math.abs(y - downY) > touchSlop) {
					dragging = true;
					lastY = y;
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
				}
				if (dragging) {
					// A finger moving down raises y and lowers the offset, bringing earlier rows
					// into view.
					scrollToOffset(scrollOffset - (int) (y - lastY), false);
					lastY = y;
				}
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Reported when a finger lifts. The baseline moves to the new height, so a second lift
			// does not report the same height again.
			if (zooming && zoomStartHeight != rowHeight && changedListener != null) {
				zoomStartHeight = rowHeight;
				changedListener.setRowHeight(rowHeight);
			}
			break;

		case MotionEvent.ACTION_UP:
			boolean flinging = false;
			if (zooming) {
				zooming = false;
			} else if (dragging) {
				// The tracker exists here because dragging is set only after an ACTION_DOWN has
				// obtained it. computeCurrentVelocity(1000) gives pixels per second.
				velocityTracker.addMovement(event);
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					// Travels half the velocity in pixels over 800 ms, up to the ends of the list.
					int target = scrollOffset - (int) (velocity / 2);
					int max = getMaxOffset();
					target = target < 0 ? 0 : (target > max ? max : target);
					if (target != scrollOffset) {
						removeCallbacks(flinger);
						flinger.startFling(800, target);
						flinging = true;
					}
				}
			} else {
				// The cast applies to y + scrollOffset before the division: y 30 at offset 100
				// with row height 40 gives index 3.
				int index = rowHeight > 0 ? (int) (y + scrollOffset) / rowHeight : -1;
				if (rowHeight > 0 && y >= 0 && index < rowCount) {
					if (itemSelectedListener != null) {
						// The time from down to up decides between the two callbacks; a hold that
						// never moved beyond the slop counts as long.
						if (event.getEventTime() - event.getDownTime() >= longPressTime) {
							itemSelectedListener.onIndexDeselected(index);
						} else {
							itemSelectedListener.onIndexSelected(index);
						}
					}
				} else {
					performClick();
				}
			}
			dragging = false;
			// While a fling runs, the FlingRunnable hands interception back when it ends.
			if (!flinging && parent != null) {
				parent.requestDisallowInterceptTouchEvent(false);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			zooming = false;
			break;
		}
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
}
