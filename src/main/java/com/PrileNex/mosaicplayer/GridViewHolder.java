/*
 * Caches one grid tile's artwork, labels and check box so reused tiles skip findViewById.
 */
package com.PrileNex.mosaicplayer;

import android.widget.CheckBox;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;

class GridViewHolder
{
	final GridAdapter	owner;
	TextView			lowerText, upperText;
	ArtworkView			artwork;
	CheckBox			checkBox;

	GridViewHolder(GridAdapter _owner)
	{
		owner = _owner;
	}
}
