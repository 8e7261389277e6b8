/*
 * Positive-button handler of a delete confirmation: removes the activity's selected playlist from
 * the library and, only if that call returns true, rebuilds and re-sorts the playlist listing.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final LibraryActivity activity;

    DeleteConfirmListener(LibraryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.libraryCore.getMosaicLibrary().removePlaylist(activity.selectedItem.id))
        {
            // The root listing "/" of the playlist browser is fetched again so the removed entry
            // is gone before header and sort are refreshed.
            activity.searchItems = activity.playlistBrowserPage.listEntries("/");
            activity.updateHeader();
            activity.applySort();
        }
    }
}
