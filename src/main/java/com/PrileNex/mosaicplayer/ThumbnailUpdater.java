/*
 * UI-thread step of thumbnail loading: sets the decoded bitmap on the holder's image view and
 * records success or failure, unless the search or the cell's position changed since the load
 * began.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;

class ThumbnailUpdater implements Runnable
{
    final ImageBrowserActivity activity;
    public ThumbnailHolder holder;
    int position, generation;
    public Bitmap bitmap;
    
    ThumbnailUpdater(ImageBrowserActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    public void run()
    {
        synchronized (activity.lock)
        {
            if (generation != activity.searchId || holder.position != position)
                return; // Grid was rebuilt or our holder was recycled meanwhile

            holder.imageView.setImageBitmap(bitmap);
            holder.loaded = bitmap != null;
            holder.failed = bitmap == null;
        }
    }
}
