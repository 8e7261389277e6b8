/*
 * Handles a tap on an option row. It reports the dismissal once, through the dismissed flag it
 * shares with OptionsDialog.onStop, then passes the item's id to the selection listener and closes
 * the dialog.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.AdapterView;

/** Handles option selection */
class OptionClickListener implements AdapterView.OnItemClickListener {
		final OptionsDialog dialog;
		
		OptionClickListener(OptionsDialog owner) {
			dialog = owner;
		}
		
		@Override
		public void onItemClick(AdapterView adapter, View view, int position,
				long rowId) {
			if (dialog.dismissListener != null && !dialog.dismissed) {
				dialog.dismissed = true;
				dialog.dismissListener.onDismiss();
			}
			int id = ((OptionsItem) dialog.items.get(position)).id;
			// An id of -1 makes the row position the value that is reported.
			if (id == -1) {
				id = position;
			}
			if (dialog.listener != null) {
				dialog.listener.onOptionSelected(dialog.position, id);
			}
			dialog.dismiss();
		}

	}
