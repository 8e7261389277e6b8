/*
 * Background task that decodes one local thumbnail and posts it to the UI thread through a
 * ThumbnailUpdater. It copies the holder's position and generation when created, so the updater
 * can tell whether the cell still shows this request.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;

import com.PrileNex.artworkprovider.ArtworkProvider;

import java.io.File;
import java.io.IOException;

class ThumbnailLoader implements Runnable
{
    final ImageBrowserActivity activity;
    private int position;
    private ThumbnailHolder holder;
    private int loadGeneration;

    public ThumbnailLoader(ImageBrowserActivity activity, ThumbnailHolder holder)
    {
        this.activity = activity;
        position = holder.position;
        this.holder = holder;
        loadGeneration = holder.generation;
    }

    @Override
    public void run()
    {
        String path;
        Bitmap bitmap = null;

        synchronized (activity.lock)
        {
            if (holder.position != position)
                return; // Holder was recycled before we even started
            // The path is read under the same lock GalleryAdapter holds while reassigning the
            // holder.
            path = activity.results.get(position).path;
        }
        try
        {
            // An IOException leaves bitmap null, which the updater records as a failed load.
            bitmap = ArtworkProvider.decodeSampled(new File(path), activity.columnWidth, activity.columnWidth, true);
        }
        catch (IOException ex) {}

        // An updater is posted even for a null bitmap so the holder can be marked failed.
        ThumbnailUpdater updater = new ThumbnailUpdater(activity);
        updater.position = position;
        updater.generation = loadGeneration;
        updater.holder = holder;
        updater.bitmap = bitmap;
        activity.runOnUiThread(updater);
    }
}
