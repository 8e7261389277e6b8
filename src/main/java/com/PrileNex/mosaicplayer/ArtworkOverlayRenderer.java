/*
 * Draws the current artwork scaled to fill the destination, then covers it with a gray layer whose
 * alpha follows the activity's scrollOffset. The destination is cleared first. The provider's
 * placeholder bitmaps (tertiary, loading, downloading, secondary, default) are recognised by
 * identity and leave it transparent; transform returns null.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

class ArtworkOverlayRenderer implements ArtworkRenderer
{
	final LibraryActivity activity;
	
	private Paint paint;
	private Rect bounds;
	
	ArtworkOverlayRenderer(LibraryActivity act)
	{
		activity = act;
		paint = new Paint();
		bounds = new Rect();
	}
	
	@Override
	public void drawOverlay(ArtworkView artworkView, Canvas canvas, Bitmap destination, Bitmap currentArtwork)
	{
		destination.eraseColor(0);
		
		// Comparisons are by reference, so only the provider's own placeholder instances are
		// skipped.
		if(currentArtwork != null &&
				currentArtwork != activity.libraryCore.getArtworkProvider().getTertiaryBitmap() &&
				currentArtwork != activity.libraryCore.getArtworkProvider().getLoadingBitmap() &&
				currentArtwork != activity.libraryCore.getArtworkProvider().getDownloadingBitmap() &&
				currentArtwork != activity.libraryCore.getArtworkProvider().getSecondaryBitmap() &&
				currentArtwork != activity.libraryCore.getArtworkProvider().getDefaultBitmap())
		{
			bounds.set(0, 0, destination.getWidth(), destination.getHeight());	
			paint.setAntiAlias(true);
			paint.setAlpha(255);
			canvas.drawBitmap(currentArtwork, null, bounds, paint);
			paint.setAntiAlias(false);
		
			// Add overlay
			paint.setColor(Color.argb(activity.scrollOffset, 128, 128, 128));
			canvas.drawRect(0, 0, destination.getWidth(), destination.getHeight(), paint);
		}
	}
	
	@Override
	public Bitmap transform(ArtworkView v, Bitmap source)
	{
		return null;
	}
}
