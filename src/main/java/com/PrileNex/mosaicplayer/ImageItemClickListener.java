/*
 * Picks an image from the result grid. A click counts only if the clicked cell's holder belongs to
 * the current search, shows this position and has finished loading. The image's downloaded file,
 * if there is one, is saved as artwork for the activity's artist and album, and then the activity
 * finishes with RESULT_OK.
 */
package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ImageItemClickListener implements AdapterView.OnItemClickListener
{
	final ImageBrowserActivity activity;

	ImageItemClickListener(ImageBrowserActivity parent)
	{
		activity = parent;
	}

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {
    	ThumbnailHolder thumbnailHolder = (ThumbnailHolder)view.getTag();
    	synchronized (activity.lock)
    	{
	    	if (thumbnailHolder.generation != activity.searchId)
	    		return;
	    	if (thumbnailHolder.position != position)
	    		return;
	    	if (!thumbnailHolder.loaded)
	    		return;
    	}
    	ImageItem imageItem = activity.results.get(position);
    	
    	if (imageItem.path != null)
    		activity.artworkManager.getArtworkProvider().saveArtwork(activity.artist, activity.album, new File(imageItem.path));
    	
    	activity.setResult(Activity.RESULT_OK);
    	activity.finish();
    }
}
