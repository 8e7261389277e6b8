package com.PrileNex.mosaicplayer;

import android.view.View;

class CheckClickListener implements View.OnClickListener
{
	final LibraryBaseAdapter	owner;

	CheckClickListener(LibraryBaseAdapter _owner)
	{
		owner = _owner;
	}

	@Override
	public void onClick(final View checkBox)
	{
		// The check box carries its row view and its item as tags
		View view = (View) checkBox.getTag();
		// Invalid items never reach the listener. A checkbox click is reported through the
		// long-click callback.
		SongInfo item = (SongInfo) checkBox.getTag(R.id.id_fc);
		if (item.isValid() && owner.owner.listener != null)
			owner.owner.listener.onTileLongClicked(view, item);
	}
}
