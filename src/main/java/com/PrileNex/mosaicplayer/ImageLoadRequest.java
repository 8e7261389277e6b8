/*
 * One download job for the result grid: a grid position, its search generation and a path.
 */
package com.PrileNex.mosaicplayer;

class ImageLoadRequest
{
	final ImageBrowserActivity activity;

	int position;
	int generation;
	String localPath;
	
	ImageLoadRequest(ImageBrowserActivity parent)
	{
		activity = parent;
	}
}
