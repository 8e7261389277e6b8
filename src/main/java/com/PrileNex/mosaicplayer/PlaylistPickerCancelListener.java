package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

class PlaylistPickerCancelListener implements DialogInterface.OnCancelListener {
    final PlaylistPickerClickListener picker;

    PlaylistPickerCancelListener(PlaylistPickerClickListener picker) {
        this.picker = picker;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Canceling leaves the playlist toggle unchecked, just as picking a row does.
        picker.owner.playlistToggle.setChecked(false);
    }
}
