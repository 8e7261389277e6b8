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
			// interrupted() also clears the flag; an interrupt during sleep exits through
			// InterruptedException.
			while (!interrupted())
			{
				ImageLoadRequest buttonItem = null;

				synchronized (activity.pendingItems)
				{
					int count = activity.pendingItems.size();
					if (count > 0)
					{
						// The newest request is taken first, from the end of the list.
						buttonItem = (ImageLoadRequest)activity.pendingItems.get(count - 1);
						activity.pendingItems.remove(count - 1);
					}
				}

				if (buttonItem == null)
					Thread.sleep(1000);
				else
				{
					try
					{
						// The temp file is named after artworkId, so a repeated id reuses the same
						// file.
						File receiver = new File(activity.tempDir, Integer.toString(buttonItem.artworkId));
						outFile = activity.artworkProvider.downloadToFile(receiver, buttonItem.localPath);
					}
					catch (IOException e)
					{
						outFile = null;
					}
					buttonItem.localPath = null;
					if (outFile != null)
						buttonItem.localPath = outFile.getAbsolutePath();
					// Results are applied on the UI thread, where results and the adapter are
					// used.
					activity.runOnUiThread(new ImageUpdateTask(activity, buttonItem));
				}
			}
		}
		catch (InterruptedException e)
		{
		}
	}
}
