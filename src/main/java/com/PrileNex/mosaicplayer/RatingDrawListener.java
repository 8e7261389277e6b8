/*
 * Draws a song's rating as up to five star bitmaps, reading the count from the view's tag, which
 * DetailListAdapter sets.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class RatingDrawListener implements DrawCallback
{
	final LibraryListBuilder	owner;
	private Paint				paint;
	private Bitmap				starBitmap;
	/**
	 * Reused for each star, so drawing allocates no new Rect.
	 */
	private Rect				starRect;

	public RatingDrawListener(LibraryListBuilder _owner, Context context)
	{
		super();
		owner = _owner;

		// Used in onDraw to render the star bitmap
		paint = new Paint();
		paint.setFilterBitmap(true);

		starBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.star_on);
		starRect = new Rect();
	}

	@Override
	public void onDraw(DrawView view, Rect bounds, Canvas canvas, Bitmap bitmap)
	{
		int stars = (Integer) view.getTag();
		if (stars == 0)
			return;
		if (stars > 5)
			stars = 5;
		int bw = bounds.width();
		int bh = bounds.height();

		// Stars are drawn from the right edge towards the left
		int dx = 1;
		// Each star is a square bh wide, laid out from right to left: with a width of 100, a
		// height of 20 and 3 stars, they cover x from 80 to 100, 60 to 80 and 40 to 60.
		for (int i = 0; i < stars; i++)
		{
			starRect.set(bw - (dx * bh), 0, bw - ((dx - 1) * bh), bh);
			canvas.drawBitmap(starBitmap, null, starRect, paint);
			dx++;
		}
	}
}
