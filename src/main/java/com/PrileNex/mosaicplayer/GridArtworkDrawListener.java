/*
 * Draws a grid tile's artwork inset by a twentieth of its size, with a thin border that turns blue
 * when the item is selected. The item comes from the view's R.id.id_fc tag, and missing artwork is
 * replaced by the builder's icon for that kind.
 */
package com.PrileNex.mosaicplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.PrileNex.artworkprovider.ArtworkDrawer;
import com.PrileNex.artworkprovider.ArtworkView;

class GridArtworkDrawListener implements ArtworkDrawer
{
	final LibraryListBuilder	owner;
	Paint paint;

	public GridArtworkDrawListener(LibraryListBuilder _owner)
	{
		super();
		owner = _owner;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
	}

	@Override
	public void draw(ArtworkView v, Rect bounds, Canvas canvas, Bitmap bitmap, int drawingState)
	{
		SongInfo item = (SongInfo) v.getTag(R.id.id_fc);
		if (item != null)
		{
			if (bitmap == null)
				bitmap = owner.getIcon(item);

			// The caller's bounds are overwritten: a 200 by 200 area becomes 10,10 to 190,190.
			int bw = bounds.width();
			int bh = bounds.height();
			int left = bw / 20;
			int top = bh / 20;
			bounds.left = left;
			bounds.top = top;
			bounds.right = bw - left;
			bounds.bottom = bh - left;
			canvas.drawBitmap(bitmap, null, bounds, paint);
			paint.setStyle(Paint.Style.STROKE);
			
			// The border width is one hundredth of the inset width, but at least 1 px: 180 px
			// gives 1.8.
			float strokeWidth = bounds.width() / 100.0f; 
			if(strokeWidth < 1.0f)
				strokeWidth = 1.0f;
			paint.setStrokeWidth(strokeWidth);
			
			if(item.isSelected())
				paint.setColor(0xFF33B7E8);
			else
				paint.setColor(Color.rgb(46, 46, 46));
			canvas.drawRect(bounds, paint);
			// Restores the fill style and zero width because this one Paint is reused for every
			// tile's bitmap.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
	}
}
