/*
 * Refresher implementation that hands each refresh request to the activity's list controller.
 */
package com.PrileNex.mosaicplayer;

class RefreshCallback implements Refresher
{
    final LibraryActivity activity;

    RefreshCallback(LibraryActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    public void refresh()
    {
        activity.listController.refresh();
    }
}
