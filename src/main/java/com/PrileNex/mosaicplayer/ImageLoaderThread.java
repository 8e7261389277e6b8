/*
 * Background loop that downloads the requests queued in the activity's pendingItems and hands each
 * result to the UI thread as an ImageUpdateTask. It runs until interrupted, stopping at the loop
 * check or when sleep throws.
 */
package com.PrileNex.mosaicplayer;

import java.io.File;
import java.io.IOException;

class ImageLoaderThread extends Thread
{
	final ImageBrowserActivity activity;

	ImageLoaderThread(ImageBrowserActivity parent)
	{
		activity = parent;
	}

	@Override
	public void run()
	{
		try
		{
			File outFile;
			while (!interrupted())
			{
				ImageLoadRequest request = null;

				synchronized (activity.pendingItems)
				{
					int count = activity.pendingItems.size();
					if (count > 0)
					{
						// Taking the last element means the most recently queued request is served
						// first.
						request = (ImageLoadRequest)activity.pendingItems.get(count - 1);
						activity.pendingItems.remove(count - 1);
					}
				}

				if (request == null)
					Thread.sleep(1000);
				else
				{
					try
					{
						// The temp file is named after position, so a repeated position reuses the
						// same file.
						File tempFile = new File(activity.tempDir, Integer.toString(request.position));
						outFile = activity.artworkProvider.downloadToFile(tempFile, request.localPath);
					}
					catch (IOException e)
					{
						outFile = null;
					}
					// localPath held the download source. It now holds the saved file's path, or
					// null if the download threw or returned null.
					request.localPath = null;
					if (outFile != null)
						request.localPath = outFile.getAbsolutePath();
					activity.runOnUiThread(new ImageUpdateTask(activity, request));
				}
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
