/*
 * Click handler for the library's preview bar. Every tap, wherever it lands on the bar, calls
 * pause on the library core's playback queue.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class PreviewBarClickListener implements View.OnClickListener
{
    final LibraryActivity activity;

    PreviewBarClickListener(LibraryActivity activity)
    {
        this.activity  = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        // A tap on the preview bar ends the preview (the temporary item is dropped and play pauses).
        activity.libraryCore.getMosaicLibrary().pause();
    }
}
