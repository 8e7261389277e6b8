/*
 * View click listener with an empty onClick, so a view it is attached to reacts to clicks with no
 * action.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
    final LibraryActivity activity;

    NoOpClickListener(LibraryActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {}
}
