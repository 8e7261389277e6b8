/*
 * Forwards taps on library tiles to the listener of the adapter's owner, together with the
 * SongInfo stored on the tapped view.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

class TileClickListener implements View.OnClickListener
{
	final LibraryBaseAdapter owner;

	TileClickListener(LibraryBaseAdapter _owner)
	{
		owner = _owner;
	}

	@Override
	public void onClick(final View view)
	{
		// The item is read from the id_fc tag, because the row's plain tag holds its view holder.
		SongInfo item = (SongInfo) view.getTag(R.id.id_fc);
		// Clicks are ignored while no listener is set.
		if (owner.owner.listener != null)
			owner.owner.listener.onTileClicked(view, item);
	}
}
