/*
 * Keeps one boolean state and draws one of two bitmaps for it. Taps go through performClick, which
 * asks the OnCheckedListener about the flipped state. setChecked is the only path that writes the
 * state and redraws, and it never calls the listener.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Icon button with a checked and a normal bitmap. A tap on a user-checkable view flips its state
 * (the listener may refuse the change) before the click listener runs; other views change state
 * only through setChecked.
 */
public class CheckableView extends View {
	private Bitmap checkedBitmap;
	private Bitmap normalBitmap;
	private boolean checked;
	private boolean userCheckable;
	private OnCheckedListener checkedListener;
	private Paint paint;

	public CheckableView(Context context) {
		super(context);
		userCheckable = true;
		// Clickable even without a click listener, so taps reach performClick.
		setClickable(true);
		paint = new Paint();
		paint.setFilterBitmap(true);
	}

	public void setUserCheckable(boolean userCheckable) {
		this.userCheckable = userCheckable;
	}

	public void setOnCheckedListener(OnCheckedListener listener) {
		checkedListener = listener;
	}

	public void setBitmaps(Bitmap checkedBitmap, Bitmap normalBitmap) {
		this.checkedBitmap = checkedBitmap;
		this.normalBitmap = normalBitmap;
		invalidate();
	}

	public void setChecked(boolean checked) {
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
		}
	}

	@Override
	public boolean performClick() {
		if (userCheckable) {
			boolean newState = !checked;
			// With no listener the flip always happens. A listener returning false keeps the old
			// state, but the click listener still runs.
			if (checkedListener == null || checkedListener.onCheckedChanged(this, newState)) {
				setChecked(newState);
			}
		}
		// Called after the state change, so a click listener already reads the new state.
		return super.performClick();
	}

	/**
	 * The bitmap for the current state is drawn at its own size, centred in the view.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap bitmap = checked ? checkedBitmap : normalBitmap;
		if (bitmap != null) {
			// Uses integer halves. A bitmap larger than the view gets a negative offset and its
			// edges are cut off.
			canvas.drawBitmap(bitmap, (getWidth() - bitmap.getWidth()) / 2,
					(getHeight() - bitmap.getHeight()) / 2, paint);
		}
	}
}
