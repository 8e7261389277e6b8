package com.PrileNex.mosaicplayer;

import android.util.Log;
import android.widget.Scroller;

/**
 * Scrolls the VerticalPicker.
 * Posts itself for each animation frame to update the VerticalPicker's scrollOffset.
 **/
class FlingRunnable implements Runnable {
	private final Scroller scroller;
	private int lastY;
	final VerticalPicker view;

	FlingRunnable(VerticalPicker pv) {
		view=pv;
		lastY=0;
		scroller=new Scroller(view.context);
	}

	/**
	 * Animates from the current scrollOffset to scrollanker over duration ms; lastY starts at the
	 * current offset so the first frame redraws only on real movement.
	 */
	void startFling(int duration, int scrollanker) {
		lastY= view.scrollOffset ;
		scroller.startScroll(0,view.scrollOffset,0,scrollanker-view.scrollOffset,duration);
		view.postOnAnimation(this);
	}

	@Override
	public void run() {
		// When finished, touch interception goes back to the parent, and no further post ends the
		// loop.
		if (scroller.isFinished()) {
			if (view.parent!=null){
				view.parent.requestDisallowInterceptTouchEvent(false);
			}
			view.invalidate();
			Log.i("FLINGER","scroller is finished, done with fling");
			return;
		}

		boolean more=scroller.computeScrollOffset();
		int y= scroller.getCurrY();
		int delta=lastY-y;
		// Only whether the position changed matters here, not the direction.
		if (delta != 0) {
			view.scrollToOffset(y, false);
			view.invalidate();
			lastY=y;
		}
		// Re-posts itself while the Scroller still reports movement, one step per animation frame
		// (a plain post would spin without letting the clock move on).
		if (more) {
			view.postOnAnimation(this);
		}
	}

	void stopFling() {
		if (!scroller.isFinished()) scroller.forceFinished(true);
	}
}
