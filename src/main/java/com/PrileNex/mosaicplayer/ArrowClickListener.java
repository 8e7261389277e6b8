/*
 * Handles taps on a detail row's arrow: it plays a scale animation on the tapped view, then passes
 * the SongInfo from the view's tag to the builder's tile listener, if one is set.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ArrowClickListener implements View.OnClickListener
{
	final DetailListAdapter	owner;

	ArrowClickListener(DetailListAdapter _owner)
	{
		owner = _owner;
	}

	@Override
	public void onClick(final View view)
	{
		Animation pressAnimation = AnimationUtils.loadAnimation(owner.owner.context, R.anim.scalebtn);
		view.startAnimation(pressAnimation);

		SongInfo item = (SongInfo)view.getTag();
		if (owner.owner.listener != null)
			owner.owner.listener.onTileSelected(item);
	}
}
