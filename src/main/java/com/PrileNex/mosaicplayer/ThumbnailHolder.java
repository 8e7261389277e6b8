/*
 * Per-cell state of the image grid, stored as the view tag; position and generation let late
 * thumbnail results be matched or dropped.
 */
package com.PrileNex.mosaicplayer;

import android.widget.ImageView;

class ThumbnailHolder
{
    final ImageBrowserActivity activity;
    ImageView imageView;
    ThumbnailLoader loadTask;
    boolean failed, loaded;
    int position, generation;
    
    ThumbnailHolder(ImageBrowserActivity activity)
    {
        this.activity = activity;
        failed = loaded = false;
    }
}
