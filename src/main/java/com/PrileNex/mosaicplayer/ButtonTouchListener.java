/*
 * Handles presses on the player bar's buttons. A down event starts the background transition and
 * the press animation; for the back or forward button it also sets a direction bit in the shared
 * seekState and starts a Timer that runs RepeatSeekTask. An up or cancel event plays the visuals
 * in reverse, stops the timer and clears that bit.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.drawable.TransitionDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.Timer;

class ButtonTouchListener implements View.OnTouchListener {
	final PlayerBar ins;

	ButtonTouchListener(PlayerBar a_ins)
	{
		ins = a_ins;
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {				
		boolean handled = true;
		//add press down/up animation 
		Animation anim = AnimationUtils.loadAnimation(ins.context, R.anim.btndown );
		// Every view that uses this listener must have a TransitionDrawable background, or this
		// cast throws.
		TransitionDrawable bg = (TransitionDrawable)v.getBackground(); 
		switch( e.getAction() ) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			if (ins.timer != null) {
				ins.timer.cancel();
				ins.timer.purge();
				ins.timer = null;
			}
			anim.setInterpolator(new ReverseInterpolator());
			bg.reverseTransition(150);
			if (v == ins.backButton) ins.seekState &= 0xfe;
			if (v == ins.forwardButton) ins.seekState &= 0xfd;
			// Bit 0x80 means a repeat seek already fired, so only a press that never repeated
			// counts as one skip. A cancelled gesture stops the repeats and skips nothing.
			if ((ins.seekState & 0x80) == 0 && e.getAction() == MotionEvent.ACTION_UP) ins.handleSkip(v);
			// When neither direction bit is still held, the whole state resets, including the
			// repeat flag 0x80, ready for the next press.
			if ((ins.seekState & 0x7f) == 0) ins.seekState = 0;
			break;
		case MotionEvent.ACTION_DOWN:
			anim.setFillAfter(true);
			bg.startTransition(150);
			if (v == ins.backButton) ins.seekState |= 1;
			if (v == ins.forwardButton) ins.seekState |= 2;
			if ((ins.seekState != 0) & (ins.timer == null)) {
				ins.timer = new Timer();
				// The first repeat seek comes after 500 ms and then one every 200 ms, and the
				// long-skip countdown starts again.
				ins.timer.schedule(new RepeatSeekTask(ins), 500, 200);
				ins.ticksUntilLongSkip = ins.longSkipDelayTicks;
			}
			break;
		default:
			handled = false;
			break;
		}			
		if (handled) v.startAnimation(anim);
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
