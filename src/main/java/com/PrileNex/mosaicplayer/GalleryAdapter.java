/*
 * Grid adapter for the image browser, one cell per entry in the activity's results. getView reuses
 * cells through a ThumbnailHolder tag: local files get a ThumbnailLoader queued on the activity's
 * executor, web entries go to addPendingItem, and entries with neither get the default bitmap.
 * Holder position and generation are written under activity.lock, the lock the loader and updater
 * also take, so a late result for a reused cell can be dropped.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

class GalleryAdapter extends BaseAdapter
{
    final ImageBrowserActivity activity;
    private LayoutInflater inflater;

    public GalleryAdapter(ImageBrowserActivity activity, Context context)
    {
        this.activity = activity;
        inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }

    public int getCount()
    {
        return activity.results.size();
    }

    public Object getItem(int position)
    {
        // Returns the position itself, boxed as an Integer, not the ImageItem.
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View cell, ViewGroup parent)
    {
        ThumbnailHolder holder;
        if (cell == null)
        {
            // A new cell stores its holder as the view tag, so a reused cell hands it back in the
            // else branch.
            holder = new ThumbnailHolder(activity);
            cell = inflater.inflate( R.layout.galleryitem, parent, false );
            cell.setTag(holder);
            holder.imageView = (ImageView)cell.findViewById(R.id.idGalImage);
            cell.setTag(holder);
        }
        else
            holder = (ThumbnailHolder)cell.getTag();

        // Only restart loading when the holder moved to another position or has no thumbnail yet
        if (holder.position != position || !holder.loaded)
        {
            // Written under the lock because ThumbnailLoader and ThumbnailUpdater read these
            // fields from other threads; loaded is reset so the cell is not taken as done until a
            // new result arrives.
            synchronized (activity.lock)
            {
                holder.generation = activity.searchId;
                holder.position = position;
                holder.loaded = false;
            }

            ImageItem item = activity.results.get(position);
            if (item.path != null)
            {
                holder.imageView.setImageBitmap(activity.artworkManager.getArtworkProvider().getLoadingBitmap());
                if (holder.loadTask != null) // In case it was dispatched but didn't start yet
                    activity.executor.remove(holder.loadTask);
                // The loader copies position and generation when it is built, so it must be
                // created after the fields above are set.
                holder.loadTask = new ThumbnailLoader(activity, holder);
                if (activity.executor != null && !activity.executor.isShutdown())
                    activity.executor.execute(holder.loadTask);
            }
            else if (item.url != null)
            {
                holder.imageView.setImageBitmap(activity.artworkManager.getArtworkProvider().getDownloadingBitmap());
                activity.addPendingItem(position, item.url);
            }
            else
                holder.imageView.setImageBitmap(activity.artworkManager.getArtworkProvider().getDefaultBitmap());
        }

        return cell;
    }
}
