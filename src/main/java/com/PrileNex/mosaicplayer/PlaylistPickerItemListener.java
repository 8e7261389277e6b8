/*
 * Switches to the player view picked in the playlist dialog, unchecks the playlist toggle and
 * dismisses the dialog; position 2, for example, selects view 1.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.AdapterView;

class PlaylistPickerItemListener implements AdapterView.OnItemClickListener {
    final PlaylistPickerClickListener picker;

    PlaylistPickerItemListener(PlaylistPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        picker.owner.playlistToggle.setChecked(false);
        picker.owner.playerBackground.setActivePlayerViewByIndex(position - 1);
        picker.owner.dialog.dismiss();
    }
}
