/*
 * Dialog button handler that writes the DlgSeekPref controls into PlayerSettings. Each speed and
 * the delay is stored as its minimum plus the seek bar's progress, and the checkbox sets whether
 * the secondary speed is enabled.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

/** Saves the settings */
class SaveSettingsClickListener implements
		DialogInterface.OnClickListener {
	final DlgSeekPref pref;
	
	SaveSettingsClickListener(DlgSeekPref pref) {
		this.pref = pref;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// For example, a minSpeed of 1 and a progress of 4 store 5.
		PlayerSettings.setSeekInitialSpeed(pref.context,
				pref.minSpeed + pref.initialSeek.getProgress());
		PlayerSettings.setSeekSecondarySpeedEnabled(pref.context,
				pref.secondaryCheck.isChecked());
		PlayerSettings.setSeekSecondarySpeed(pref.context,
				pref.minSpeed + pref.secondarySeek.getProgress());
		PlayerSettings.setSeekSecondaryDelay(pref.context,
				pref.minDelay + pref.delaySeek.getProgress());
	}
}
