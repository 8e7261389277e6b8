/*
 * Feeds the grid's scroll state to the activity: each state change is stored in pendingType, which
 * HeaderClickListener checks before acting, while per-frame scroll events are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.widget.AbsListView;

class ScrollStateListener implements AbsListView.OnScrollListener
{
    final LibraryActivity activity;
    
    ScrollStateListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        activity.pendingType = scrollState; // Last scroll state; header clicks are handled only while idle
    }
}
