package com.PrileNex.mosaicplayer;

import android.view.View;

class RefreshClickListener implements View.OnClickListener
{
    final LibraryActivity activity;

    RefreshClickListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        // Starts a library database scan on every click.
        activity.libraryCore.getDatabase().startScan();
    }
}
