package com.PrileNex.mosaicplayer;

class ImageUpdateTask implements Runnable
{
	final ImageBrowserActivity activity;

	ImageLoadRequest request;
	
	public ImageUpdateTask(ImageBrowserActivity parent, ImageLoadRequest request)
	{
		activity = parent;
		this.request = request;
	}
	
	@Override
	public void run()
	{
		// Results from an older search are dropped, because position is an index into the current
		// results list.
		if (request.generation == activity.searchId)
		{
			activity.results.get(request.position).url = null;
			activity.results.get(request.position).path = request.localPath;
			activity.gridAdapter.notifyDataSetChanged();
		}
	}
}
