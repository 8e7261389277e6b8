package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays a press animation on the arrow and then reports the item as selected.
 */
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
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(owner.owner2.context, R.anim.scalebtn);
		view.startAnimation(hyperspaceJumpAnimation);

		// The item comes from the arrow's plain tag, which DetailListAdapter sets on every bind.
		SongInfo library = (SongInfo)view.getTag();
		if (owner.owner2.listener != null)
			owner.owner2.listener.onTileSelected(library);
	}
}
