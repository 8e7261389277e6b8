/*
 * Touch listener on the library grid that plays a fading "touch" highlight on the pressed cell.
 * ACTION_DOWN picks the cell under the finger and animates its touch property from 1 to 0 over one
 * second; a later UP, or a MOVE onto another position, cancels the animation and forgets the cell.
 * onTouch returns false on every path, so the grid still handles clicks and scrolling.
 */
package com.PrileNex.mosaicplayer;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

class GridTouchListener implements View.OnTouchListener
{
    final LibraryActivity activity;
    private View touchedView;
    private int touchedPosition;
    private ObjectAnimator animator;

    GridTouchListener(LibraryActivity activity)
    {
        this.activity = activity;
        // -1 equals AbsListView.INVALID_POSITION, so events before any accepted ACTION_DOWN are
        // ignored.
        touchedPosition = -1;
    }

    @TargetApi(11)
    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        if (activity.inHeaderMode)
            return false;

        boolean cancelMode = false;
        int actionMask = event.getActionMasked();
        float x = event.getX(), y = event.getY();
        int selectedPosition = activity.gridView.pointToPosition((int)x, (int)y);

        if (actionMask == MotionEvent.ACTION_DOWN)
        {
            if (selectedPosition == AbsListView.INVALID_POSITION)
                return false;
            // getChildAt takes an index among visible children, hence the subtraction of the first
            // visible position.
            View targetCell = activity.gridView.getChildAt(selectedPosition - activity.gridView.getFirstVisiblePosition());
            if (!(targetCell instanceof DrawView))
                return false;
            SongInfo item = (SongInfo)targetCell.getTag(R.id.id_fc);
            // Cells with no SongInfo tag or with kind 6 get no highlight.
            if (item == null || item.kind == 6)
                return false;

            touchedView = targetCell;
            touchedPosition = selectedPosition;
            
            // A highlight still running from an earlier press is stopped before the new one
            // starts.
            if (animator != null)
                animator.cancel();
            // ObjectAnimator reaches the property through a setTouch(float) method on the view,
            // looked up by name.
            animator = ObjectAnimator.ofFloat(touchedView, "touch", 1.0f, 0.0f);
            animator.setDuration(1000);
            animator.start();

            return false;
        }
        else
        {
            if (touchedPosition == AbsListView.INVALID_POSITION)
                return false;

            if (actionMask == MotionEvent.ACTION_UP)
                cancelMode = true;
            else if (actionMask == MotionEvent.ACTION_MOVE && touchedPosition != selectedPosition)
                cancelMode = true;
            
            if (cancelMode)
            {
                touchedPosition = -1;
                if (animator != null)
                    animator.cancel();
                animator = null;
                touchedView = null;
            }
        }
        
        return false;
    }
}
