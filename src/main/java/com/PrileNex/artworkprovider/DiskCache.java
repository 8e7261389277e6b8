/*
 * Loads artwork from files on disk and decodes it on a background thread. queueAlbumArt and
 * queueArtistArt read the record from the database, build a LoadRequest and add it to pending,
 * starting a LoaderThread if none is running. The thread resolves each request to the default file
 * stored under cacheDir/artistId/albumId (or cacheDir/artistId for artists) and decodes it at the
 * requested size. The static decode, scale and crop helpers also work on their own.
 * ensureDirectory prepares the folders that downloads are saved into.
 */
package com.PrileNex.artworkprovider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DiskCache {
	ArtworkProvider store;
	FileFilter fileFilter = new CacheFileFilter(this);
	private File cacheDir;
	/**
	 * Shared with LoaderThread and locked on itself. loaderThread is set here and cleared by the
	 * thread, both under this lock, so every request added is picked up by a running loader or by
	 * a newly started one.
	 */
	ArrayList pending;
	LoaderThread loaderThread;

	public DiskCache(Context ctx, File cacheDir, ArtworkProvider store) {
		this.store = store;
		this.pending = new ArrayList();
		this.cacheDir = cacheDir;
	}

	public void queueAlbumArt(ArtworkDatabase db, int albumId, ImageSize size,boolean skipStore) {
		ArtworkRecord album = db.getAlbum(albumId);
		LoadRequest load = new LoadRequest();
		load.albumId = album.id;
		load.artistId = album.artistId;
		load.album = album.album;
		load.artist = album.artist;
		load.size = size;
		// When true, the decoded bitmap is still reported to the store but is not put in the
		// memory cache.
		load.skipStore = skipStore;
		enqueue(load);
	}

	public void queueArtistArt(ArtworkDatabase db, int artistId,
			ImageSize size,boolean skipStore) {
		AlbumEntry artist = db.getArtist(artistId);
		LoadRequest load = new LoadRequest();
		// Album id -1 marks an artist image throughout the caches.
		load.albumId = -1;
		load.album = null;
		load.artistId = artist.id;
		load.artist = artist.name;
		load.size = size;
		load.skipStore = skipStore;
		enqueue(load);
	}

	private void enqueue(LoadRequest load) {
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++) {
				LoadRequest r = (LoadRequest) pending.get(i);
				if (r.artistId == load.artistId && r.albumId == load.albumId
						&& r.size.matches(load.size)) {
					// Duplicates merge, and the memory cache is skipped only if both requests
					// asked for that: an existing true combined with a new false gives false.
					r.skipStore &= load.skipStore;
					return;
				}
			}
			Log.d("disk cache", "Loading from cache " + load.artist + " - "
					+ load.album);
			pending.add(load);
			if (loaderThread == null) {
				loaderThread = new LoaderThread(this);
				loaderThread.start();
			}
		}
	}

	/**
	 * Decodes in two passes: first bounds only, then a subsampled decode, then an exact scale or
	 * crop. Returns null for a null or missing file and throws if decoding fails.
	 */
	public static Bitmap decodeFile(File file, int targetWidth, int targetHeight,
			boolean crop) throws IOException {
		Bitmap result = null;
		if (file == null) {
			return null;
		}

		if (!file.exists()) {
			return null;
		}
		int scale = 1;
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		FileInputStream str = new FileInputStream(file);
		Bitmap bitmap = BitmapFactory.decodeStream(str, null, o);
		str.close();
		int width = o.outWidth;
		int height = o.outHeight;

		// For example, a 1000x800 image with a 300x300 target halves once, to 500x400, because
		// 250x200 would be too small; scale ends at 2.
		if (targetWidth != 0 && targetHeight != 0) {
			// Find the sample size that keeps the image at least as large
			// as the requested size in each dimension
			while (width / 2 >= targetWidth && height / 2 >= targetHeight) {
				width /= 2;
				height /= 2;
				scale *= 2;
			}
		}
		// Finally decode the image for real

		BitmapFactory.Options actualOptions = new BitmapFactory.Options();
		actualOptions.inSampleSize = scale;
		// RGB_565 uses two bytes per pixel and has no alpha channel.
		actualOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		str = new FileInputStream(file);
		bitmap = BitmapFactory.decodeStream(str, null, actualOptions);
		str.close();
		if (bitmap == null) {
			throw new IOException("Error decoding bitmap"
					+ file.getAbsolutePath());
		}
		result = bitmap;
		// scale to actual dimensions

		if (targetWidth != 0 && targetHeight != 0) {
			if (crop) {
				result = cropBitmap(targetWidth, targetHeight, bitmap, false);
			} else {
				result = scaleBitmap(targetWidth, targetHeight, bitmap, false);
			}
		}

		return result;
	}

	protected File resolveFile(int artistId, int albumId)
			throws InterruptedException {
		File folder = null;
		if (albumId == -1) {
			folder = new File(cacheDir, Integer.toString(artistId));
		} else {
			folder = new File(cacheDir, Integer.toString(artistId) + "/"
					+ Integer.toString(albumId) + "/");
		}

		String name = null;

		// The file name comes from the default recorded in the database; if none is recorded the
		// method returns null, and so does loadBitmap.
		if (albumId >= 0) {
			name = store.getDatabase().getAlbum(albumId).defaultFile;
		} else {
			name = store.getDatabase().getArtist(artistId).defaultFile;
		}

		if (name != null) {
			return new File(folder, name);
		}

		return null;
	}

	final Bitmap loadBitmap(LoadRequest load) throws IOException,
			InterruptedException {
		Bitmap result;

		File file = resolveFile(load.artistId, load.albumId);
		if (file != null) {
			result = decodeFile(file, load.size.width, load.size.height, load.size.crop);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * Fits the whole bitmap inside the target and centers it, keeping its aspect ratio; it returns
	 * null when one side is under 0.3 of the other.
	 */
	public static Bitmap scaleBitmap(int imageWidth, int imageHeight,
			Bitmap bitmap, boolean proportional) {

		Bitmap result = null;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int maxb = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
		if (maxb != 0) {
			float bitmapProportionX = ((float) bitmapWidth) / maxb;
			float bitmapProportionY = ((float) bitmapHeight) / maxb;
			if (bitmapProportionX < 0.3f || bitmapProportionY < 0.3f) {
				return null;
			}

			int maxp = imageHeight > imageWidth ? imageHeight : imageWidth;
			float proportionX = ((float) imageWidth) / maxp;
			float proportionY = ((float) imageHeight) / maxp;

			// zoom grows the target-shaped box until the bitmap fits inside it. For a 400x400
			// bitmap and a 200x100 target, the y ratio 1/0.5 gives zoom 2; fitting then brings
			// fitZoom to 0.5, so the result is 200x100 with a 100x100 image centered at left 50.
			float zoom = 1;
			if (bitmapProportionX > proportionX) {
				zoom = bitmapProportionX / proportionX;
				if (zoom < 1) {
					zoom = 1;
				}
			}
			if (bitmapProportionY > proportionY) {
				float vzoom = bitmapProportionY / proportionY;
				if (vzoom > zoom) {
					zoom = vzoom;
				}
			}
			float newWidth = maxb * proportionX * zoom;
			float newHeight = maxb * proportionY * zoom;

			// shrink further when the zoomed size exceeds the requested size
			float fitZoom = zoom;
			if (newWidth > imageWidth || newHeight > imageHeight) {
				float z = imageWidth / newWidth;
				float z2 = imageWidth / newWidth;
				fitZoom *= (z2 < z) ? z2 : z;
			}
			newWidth = maxb * proportionX * fitZoom;
			newHeight = maxb * proportionY * fitZoom;

			float destWidth;
			float destHeight;
			float scaleFactor;
			// With proportional set, the canvas takes the exact target size and the drawn area
			// scales by imageWidth/newWidth; otherwise the canvas is the fitted size.
			if (proportional) {				
				destWidth = imageWidth;
				destHeight = imageHeight;
				scaleFactor=imageWidth/newWidth;		
			} else {
				destWidth = newWidth;
				destHeight = newHeight;
				scaleFactor=1;
			}

			// Margins around the drawn area keep the new bitmap's initial pixels.
			result = Bitmap.createBitmap((int) destWidth, (int) (destHeight),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			// the drawn area keeps the bitmap's own proportions, centered
			int drawWidth = (int) (bitmapProportionX * scaleFactor * maxb
					* fitZoom / zoom);
			int drawHeight = (int) (scaleFactor * bitmapProportionY * maxb
					* fitZoom / zoom);
			int left = (int) ((destWidth - drawWidth) / 2);
			int top = (int) ((destHeight - drawHeight) / 2);
			Rect dest = new Rect(left, top, left + drawWidth, drawHeight + top);
			canvas.drawBitmap(bitmap, null, dest, null);
		}
		return result;
	}

	/**
	 * Fills the target by cutting a centered region with the target's aspect out of the bitmap.
	 * For a 400x200 bitmap and a 100x100 target, zoom 0.5 selects the source square
	 * (100,0)-(300,200), which is then drawn at 100x100.
	 */
	public static Bitmap cropBitmap(int imageWidth, int imageHeight,
			Bitmap bitmap, boolean proportional) {

		Bitmap result = null;
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		int maxb = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
		if (maxb != 0) {
			float bitmapProportionX = ((float) bitmapWidth) / maxb;
			float bitmapProportionY = ((float) bitmapHeight) / maxb;
			if (bitmapProportionX < 0.3f || bitmapProportionY < 0.3f) {
				return null;
			}

			int maxp = imageHeight > imageWidth ? imageHeight : imageWidth;
			float proportionX = ((float) imageWidth) / maxp;
			float proportionY = ((float) imageHeight) / maxp;

			float zoom = 1;
			if (bitmapProportionX < proportionX) {
				zoom = bitmapProportionX / proportionX;
				if (zoom > 1) {
					zoom = 1;
				}
			}
			if (bitmapProportionY < proportionY) {
				float vzoom = bitmapProportionY / proportionY;
				if (vzoom < zoom) {
					zoom = vzoom;
				}
			}
			float newWidth = maxb * proportionX * zoom;
			float newHeight = maxb * proportionY * zoom;

			Rect src = new Rect((int) (bitmapWidth / 2 - newWidth / 2),
					(int) (bitmapHeight / 2 - newHeight / 2),
					(int) (bitmapWidth / 2 + newWidth / 2),
					(int) (bitmapHeight / 2 + newHeight / 2));
			// Keeps the source rectangle inside the bitmap if float rounding pushes an edge past
			// it.
			if (src.left < 0) {
				src.left = 0;
			}
			if (src.top < 0) {
				src.top = 0;
			}
			if (src.right > bitmapWidth) {
				src.right = bitmapWidth;
			}
			if (src.bottom > bitmapHeight) {
				src.bottom = bitmapHeight;
			}

			float destWidth;
			float destHeight;
			if (newWidth > imageWidth || newHeight > imageHeight) {
				float z = imageWidth / newWidth;
				float z2 = imageWidth / newWidth;
				zoom *= (z2 < z) ? z2 : z;
			}

			if (!proportional) {
				destWidth = maxb * proportionX * zoom;
				destHeight = maxb * proportionY * zoom;
			} else {
				destWidth = imageWidth;
				destHeight = imageHeight;
			}
			Rect dest = new Rect(0, 0, (int) destWidth,
					(int) destHeight);
			result = Bitmap.createBitmap((int) destWidth, (int) (destHeight),
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// Filtering smooths the result when the source region is scaled down.
			paint.setFilterBitmap(true);
			canvas.drawBitmap(bitmap, src, dest, paint);
		}
		return result;
	}

	public File[] listCachedFiles(int artistId, int albumId) {
		File folder = null;
		if (albumId != -1) {
			folder = new File(cacheDir, Integer.toString(artistId) + "/"
					+ Integer.toString(albumId) + "/");
		} else {
			folder = new File(cacheDir, Integer.toString(artistId) + "/");
		}
		// Returns null when the folder is missing or is not a directory; otherwise only readable
		// files are listed.
		if (!folder.exists()) {
			return null;
		}
		if (!folder.isDirectory()) {
			return null;
		}
		return folder.listFiles(fileFilter);
	}

	public File ensureDirectory(String artist, String album)
			throws InterruptedException {
		File folder = null;
		int artistID = store.getDatabase().resolveArtistId(artist, true);
		if (album != null) {
			int albumID = store.getDatabase()
					.resolveAlbumId(artist, album, true);
			folder = new File(cacheDir, Integer.toString(artistID) + "/"
					+ Integer.toString(albumID) + "/");
		} else {

			folder = new File(cacheDir, Integer.toString(artistID) + "/");
		}
		// mkdirs returns false when the folder already exists, so isDirectory accepts an existing
		// folder; null means it could not be created.
		if (folder.mkdirs() || folder.isDirectory())
			return folder;
		return null;
	}

}
