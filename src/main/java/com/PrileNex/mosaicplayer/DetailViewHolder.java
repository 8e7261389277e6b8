/*
 * Caches one detail row's sub-views so reused rows skip findViewById; selectedState starts at -1,
 * meaning no background applied yet, so the first setItemSelected call always sets one.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;

class DetailViewHolder
{
	final LibraryListBuilder	owner;
	TextView					titleView, detailView, lengthView;
	ArtworkView					artwork;
	DrawView					rating;
	View						divider, innerLayout;
	ImageView					arrowView, shadowView;
	CheckBox 					checkBox;
	int							selectedState;

	DetailViewHolder(LibraryListBuilder _owner)
	{
		owner = _owner;
		selectedState = -1;
	}
}
