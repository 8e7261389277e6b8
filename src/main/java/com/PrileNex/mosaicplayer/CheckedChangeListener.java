package com.PrileNex.mosaicplayer;

import android.widget.CompoundButton;

/** Responds to the user selecting and clearing the secondary speed checkbox */
class CheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final DlgSeekPref pref;
	
	CheckedChangeListener(DlgSeekPref pref) {
		this.pref = pref;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton check, boolean checked) {
		// Passes each new checked state straight to setSecondaryEnabled.
		pref.setSecondaryEnabled(checked);
	}
}
