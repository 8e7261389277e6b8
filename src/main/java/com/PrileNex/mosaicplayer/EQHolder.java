package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * This class holds the views of all the frequency
 * bands of an equalizer.
 *
 */
public class EQHolder extends ViewGroup
{
	/**
	 * Constructor for EQHolder
	 * @param context Context to use
	 * @param attrs AttributeSet to use
	 */
	public EQHolder(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
	}

	/**
	 * Leaving this empty means this group never positions its children.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		//Do nothing
	}
}
