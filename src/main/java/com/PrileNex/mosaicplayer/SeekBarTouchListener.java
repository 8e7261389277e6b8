/*
 * Turns a drag on the seek bar into seeking. The player is put in seeking mode on touch down,
 * seeks as the thumb moves and seeks once more on release or cancel.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

class SeekBarTouchListener implements View.OnTouchListener {
    final PlayerBar playerBar;
    private int startX;

    SeekBarTouchListener(PlayerBar playerBar) {
        this.playerBar = playerBar;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int X = (int) event.getRawX();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Offset between the finger and the view's left edge; with left 50 and a touch at
                // raw x 80 it is 30.
                startX = X-v.getLeft();
                playerBar.seeking = true;
                // -1 blocks seeking until progress holds a value again.
                playerBar.progress = -1;
                playerBar.controller.getPlayer().setSeeking(true);
                break;
            case MotionEvent.ACTION_MOVE:
                {
                    // Finger position minus the start offset plus the thumb radius, clamped to the
                    // track's start and end.
                    int xp = X-startX+playerBar.thumbRadius;
                    if (xp < playerBar.progressStart) xp = playerBar.progressStart;
                    if (xp > playerBar.progressEnd) xp = playerBar.progressEnd;
                    playerBar.moveThumb(xp);
                    if (playerBar.progress !=-1) playerBar.controller.getPlayer().seekToFraction(playerBar.progress);
                    break;
                }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                playerBar.controller.getPlayer().setSeeking(false);
                if (playerBar.progress !=-1) playerBar.controller.getPlayer().seekToFraction(playerBar.progress);
                playerBar.seeking = false;
                break;
        }
        // Returning true keeps the move and up events of this gesture coming to this listener.
        return true;
    }
}
