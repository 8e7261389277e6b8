/*
 * Only afterTextChanged acts, and it passes the whole new text as a string on each edit; the other
 * two callbacks are empty.
 */
package com.PrileNex.mosaicplayer;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters a list while its filter box is edited: the library's current level, or the rows of the
 * playlist edit dialog.
 */
class FilterTextWatcher implements TextWatcher
{
	final LibraryActivity activity;
	final PlaylistEditDialog dialog;

	FilterTextWatcher(LibraryActivity act)
	{
		activity = act;
		dialog = null;
	}

	FilterTextWatcher(PlaylistEditDialog dlg)
	{
		activity = null;
		dialog = dlg;
	}

	public void afterTextChanged(Editable s)
	{
		// Each constructor sets exactly one target and nulls the other, so this test picks either
		// the library or the dialog's adapter filter.
		if (activity != null)
			activity.applyFilter(s.toString());
		else
			dialog.adapter.getFilter().filter(s.toString());
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
}
