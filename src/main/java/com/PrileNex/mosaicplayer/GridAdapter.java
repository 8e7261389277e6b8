/*
 * Builds the square tiles of grid mode. A new tile is inflated and sized from the builder's
 * itemWidth. Every tile, new or reused, then gets its item tags, its artwork, a slight rotation
 * and its labels. The rotation angles are drawn once per adapter, so a given position keeps the
 * same tilt while scrolling.
 */
package com.PrileNex.mosaicplayer;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;

import java.util.List;
import java.util.Random;

class GridAdapter extends LibraryBaseAdapter
{
	private Random				rand		= new Random();
	/**
	 * Each entry lies between -4 and 3, since nextInt(8) yields 0 to 7.
	 */
	private int[]				angles		= new int[100];
	private GridArtworkDrawListener	artworkDrawListener;

	public GridAdapter(LibraryListBuilder _owner, List adapterList, boolean _showSongs)
	{
		super(_owner, adapterList, _showSongs);

		// Pre-compute some pseudo-random angles
		for (int i = 0; i < 100; i++)
			angles[i] = rand.nextInt(8) - 4;

		artworkDrawListener = new GridArtworkDrawListener(_owner);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SongInfo item = (SongInfo) getItem(position);

		// Remember the position; it picks the angle of the item
		item.flags = position;

		View v = null;
		GridViewHolder holder;
		if (convertView == null)
		{
			// This is a new view, so we inflate the layout for this adapter.
			v = owner.inflater.inflate(R.layout.griditem, null);
			v.setOnClickListener(itemClickListener);

			// The text margins, bar height and font size all scale with itemWidth: for an
			// itemWidth of 338, the padding is 16, each bar is 67 px high and its text is 20 px.
			int padding = owner.itemWidth / 20;
			holder = new GridViewHolder(this);
			v.setTag(holder);

			holder.artwork = (ArtworkView) v.findViewById(R.id.avArtwork);
			holder.artwork.setOnDrawListener(artworkDrawListener);
			holder.upperText = (TextView) v.findViewById(R.id.tvUpper);
			holder.lowerText = (TextView) v.findViewById(R.id.tvLower);
			holder.checkBox = (CheckBox) v.findViewById(R.id.cbSelect);
			holder.checkBox.setOnClickListener(checkClickListener);

			// Forces the tile to a square of side itemWidth, which setupView computes before it
			// creates this adapter.
			v.setLayoutParams(new AbsListView.LayoutParams(owner.itemWidth, owner.itemWidth));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.upperText.getLayoutParams();
			layoutParams.height = owner.itemWidth / 5;
			layoutParams.setMargins(padding, padding, padding, 0);
			holder.upperText.setLayoutParams(layoutParams);
			holder.upperText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParams.height * 3 / 10);

			layoutParams = (RelativeLayout.LayoutParams) holder.lowerText.getLayoutParams();
			layoutParams.height = owner.itemWidth / 5;
			layoutParams.setMargins(padding, 0, padding, padding);
			holder.lowerText.setLayoutParams(layoutParams);
			holder.lowerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, layoutParams.height * 3 / 10);
		}
		else
		{
			// We re-use an old view. We know its format, i.e. the holder containing all sub-views
			v = convertView;
			holder = (GridViewHolder) v.getTag();
		}

		// Update item (possibly a new one if dealing with an old reused view)
		RotateView rv = (RotateView) v;
		v.setTag(R.id.id_fc, item);

		// flags holds the position, so the angle follows the position: position 150 uses
		// angles[51], and the index stays within 0 to 98.
		rv.setAngle(angles[item.flags % 99]);

		// Whatever the case (view created or reused), we update references, tags and values
		holder.artwork.setTag(R.id.id_fc, item);
		holder.artwork.setArtwork(item.artist, item.album, item.id);
		if (item.isValid() == false || item.kind == 3)
			holder.checkBox.setVisibility(View.GONE);
		else
			holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setChecked(item.isSelected());
		holder.checkBox.setTag(v);
		holder.checkBox.setTag(R.id.id_fc, item);

		String lowerLabel = "";
		String upperLabel = "";
		// Artists show only the artist name below, albums show the artist above and the album
		// below, and folders show their name; other kinds get empty labels. An album with no name
		// and a negative albumIndex reads as "All songs".
		if (item.kind == 1)
		{
			lowerLabel = item.artist;
			upperLabel = "";
		}
		else if (item.kind == 2)
		{
			upperLabel = item.artist;
			lowerLabel = item.album;
			if (lowerLabel == null && item.albumIndex < 0)
				lowerLabel = "All songs";
		}
		else if (item.kind == 0)
		{
			lowerLabel = item.name;
			upperLabel = "";
		}
		holder.lowerText.setText(lowerLabel);
		holder.upperText.setText(upperLabel);

		return v;
	}
}
