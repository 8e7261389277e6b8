/*
 * Draws the current artwork clipped to a shape made of a gray rectangle over the left half joined
 * to a circle on the right. The artwork is then drawn with SRC_IN, so only pixels over that shape
 * survive. The destination is cleared first, so with no artwork the result is fully transparent;
 * transform returns null.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.PrileNex.artworkprovider.ArtworkRenderer;
import com.PrileNex.artworkprovider.ArtworkView;

class ArtworkCircleMaskRenderer implements ArtworkRenderer
{
	final LibraryActivity activity;

	private Paint paint;
	final int color;
	private RectF bounds;
	private PorterDuffXfermode maskMode;

	public ArtworkCircleMaskRenderer(LibraryActivity act)
	{
		activity = act;
		paint = new Paint();
		color = Color.rgb(66, 66, 66);
		bounds = new RectF();
		maskMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	}
	
	@Override
	public void drawOverlay(ArtworkView v, Canvas canvas, Bitmap destination, Bitmap currentArtwork)
	{
		// Clearing to transparent matters because SRC_IN keeps artwork only where earlier drawing
		// left coverage.
		destination.eraseColor(0);
		
		if (currentArtwork != null)
		{
			// Apply mask
			int width = destination.getWidth();
			int height = destination.getHeight();
			
			paint.setFilterBitmap(true);
			// Drops the SRC_IN mode left on the shared paint by the previous call, so the mask
			// shape is drawn normally.
			paint.setXfermode(null);
			paint.setColor(color);
			
			// radius = 45%, inset = 50%
			int radius = Math.min(width, height) * 45 / 100;
			int inset = Math.min(width, height) * 50 / 100;
			
			// Draw mask shape
			paint.setAntiAlias(true);
			canvas.drawRect(0, (height / 2) - radius, width / 2, (height / 2) + radius, paint);
			canvas.drawCircle(width - inset, height / 2, radius, paint);
			
			// Apply mask mode
			paint.setXfermode(maskMode);
			
			bounds.set(0, 0, width, height);
			canvas.drawBitmap(currentArtwork, null, bounds, paint);
		}
	}
	
	@Override
	public Bitmap transform(ArtworkView v, Bitmap source)
	{
		return null;
	}
}
