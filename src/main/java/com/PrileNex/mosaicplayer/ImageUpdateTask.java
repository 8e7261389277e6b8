package com.PrileNex.mosaicplayer;

class ImageUpdateTask implements Runnable
{
	final ImageBrowserActivity activity;

	ImageLoadRequest request;
	
	public ImageUpdateTask(ImageBrowserActivity parent, ImageLoadRequest buttonItem)
	{
		activity = parent;
		request = buttonItem;
	}
	
	@Override
	public void run()
	{
		// Results from an older search are dropped, because artworkId is an index into the current
		// results list.
		if (request.generation == activity.searchId)
		{
			((ImageItem)activity.results.get(request.artworkId)).url = null;
			((ImageItem)activity.results.get(request.artworkId)).path = request.localPath;
			activity.gridAdapter.notifyDataSetChanged();
		}
	}
}
