/*
 * Builds the rows of the detailed list. Each row is inflated once and its sub-views are cached in
 * a DetailViewHolder; a reused view is then rebound to the item at the requested position. Binding
 * gives the last row a deeper shadow. It also tags the arrow, the check box and the artwork with
 * the item, so the shared click and draw listeners can find it. It then shows or hides the
 * artwork, check box, rating, length, divider and arrow by item kind. Text comes from
 * LibraryListBuilder.bindThreeLines, and the selection background comes from setItemSelected.
 */
package com.PrileNex.mosaicplayer;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;

import java.util.List;

class DetailListAdapter extends LibraryBaseAdapter
{
	/**
	 * One instance serves every row's arrow; it reads the item from the arrow's tag, which getView
	 * sets.
	 */
	public View.OnClickListener arrowClickListener = new ArrowClickListener(this);
	private MosaicTileRenderer	artworkDrawListener;
	private RatingDrawListener ratingDrawListener;
	private RoundedMaskRenderer processListener;
	private int shadowCutHeight, shadowFullHeight;

	public DetailListAdapter(LibraryListBuilder _owner, List adapterList, boolean _showSongs)
	{
		super(_owner, adapterList, _showSongs);

		artworkDrawListener = new MosaicTileRenderer(_owner, owner.context);
		ratingDrawListener = new RatingDrawListener(_owner, owner.context);
		processListener = new RoundedMaskRenderer(_owner, owner.context);
		// The shadow sizes are converted from dip to pixels once: at density 2.0, 8 dip gives 16
		// px and 16 dip gives 32 px.
		shadowCutHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, owner.context.getResources().getDisplayMetrics());
		shadowFullHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, owner.context.getResources().getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SongInfo item = (SongInfo) getItem(position);

		View v = null;
		DetailViewHolder details;
		if (convertView == null)
		{
			// This is a new view, so we inflate the layout for this adapter.
			v = owner.inflater.inflate(R.layout.libitem_detailed, parent, false);
			v.setOnClickListener(itemClickListener);

			details = new DetailViewHolder(owner);
			v.setTag(details);

			details.titleView = (TextView) v.findViewById(R.id.fb_rowTitle);
			details.detailView = (TextView) v.findViewById(R.id.fb_rowDetail);
			details.lengthView = (TextView) v.findViewById(R.id.fb_rowLength);

			details.artwork = ((ArtworkView) v.findViewById(R.id.fileicon));
			details.artwork.setOnDrawListener(artworkDrawListener);
			details.artwork.setOnProcessListener(processListener);
			details.artwork.setHasProcessBitmap(true);

			details.rating = (DrawView) v.findViewById(R.id.fb_rating);
			details.rating.setOnDrawListener(ratingDrawListener);

			details.divider = v.findViewById(R.id.fb_divider);

			details.arrowView = (ImageView) v.findViewById(R.id.fb_arrow);
			details.arrowView.setOnClickListener(arrowClickListener);
			details.checkBox = (CheckBox) v.findViewById(R.id.cbSelect);
			details.checkBox.setOnClickListener(checkClickListener);
			details.shadowView = (ImageView) v.findViewById(R.id.fb_shadow);

			details.innerLayout = v.findViewById(R.id.innerlayout);
		}
		else
		{
			// We re-use an old view. We know its format, i.e. the holder containing all sub-views
			v = convertView;
			details = (DetailViewHolder) v.getTag();
		}

		LinearLayout.LayoutParams l = (LinearLayout.LayoutParams)details.shadowView.getLayoutParams();
		// Only the last row gets the taller uncut shadow. The height is compared first, so a
		// reused view that already has the right shadow skips a new layout pass and image load.
		if (position == getCount() - 1) // If last row
		{
			if(l.height != shadowFullHeight)
			{
				l.height = shadowFullHeight;
				details.shadowView.setLayoutParams(l);
				details.shadowView.setImageResource(R.drawable.shadowuncut);
			}
		}
		else
		{
			if(l.height != shadowCutHeight)
			{
				l.height = shadowCutHeight;
				details.shadowView.setLayoutParams(l);
				details.shadowView.setImageResource(R.drawable.shadowcut);
			}
		}

		// Whatever the case (view created or reused), we update references, tags and values
		details.checkBox.setChecked(item.isSelected());
		// CheckClickListener reads the row view from the plain tag and the item from the
		// R.id.id_fc tag, so both must be refreshed on every bind.
		details.checkBox.setTag(v);
		details.checkBox.setTag(R.id.id_fc, item);
		details.arrowView.setTag(item);
		details.artwork.setTag(item);
		// Update corresponding item
		v.setTag(R.id.id_fc, item);

		boolean drawArtwork = false;
		// Prepare artwork
		if (item.kind == 6 || item.kind == 4 || item.kind == 5 || (item.kind == 3 && showSongs == false))
		{
			drawArtwork = false;
		}
		else if (item.kind == 3 && showSongs == true)
		{
			drawArtwork = true;
			details.artwork.setArtwork(item.artist, item.album, item.id);
		}
		else
		{
			drawArtwork = true;
			details.artwork.setArtwork(item.artist, item.album, -1L);
		}
		if (drawArtwork)
			details.artwork.setVisibility(View.VISIBLE);
		else
			details.artwork.setVisibility(View.GONE);

		// Songs (kind 3) and invalid items get no check box to tap.
		if (false == item.isValid() || item.kind == 3)
			details.checkBox.setVisibility(View.GONE);
		else
			details.checkBox.setVisibility(View.VISIBLE);

		if (item.kind == 3)
		{
			// The rating view reads this tag as its star count.
			details.rating.setTag(item.sizeKb);
			details.rating.setVisibility(View.VISIBLE);
		}
		else
			details.rating.setVisibility(View.INVISIBLE);

		if (item.kind == 3)
		{
			details.lengthView.setVisibility(View.VISIBLE);
			details.divider.setVisibility(View.VISIBLE);
			details.arrowView.setVisibility(View.VISIBLE);
		}
		else
		{
			details.lengthView.setVisibility(View.GONE);
			details.divider.setVisibility(View.GONE);
			details.arrowView.setVisibility(View.GONE);
		}

		// Applies the selection background; the holder's selectedState makes this a no-op when a
		// reused row already shows the same state.
		owner.setItemSelected(v, item.isSelected(), false);

		// Finally bind the values to the views.
		owner.bindThreeLines(item, details.titleView, details.detailView, details.lengthView);
		details.titleView.setSelected(false);
		return v;
	}

}
