/*
 * Shows a dialog of album actions for the displayed song when the album area is clicked, and
 * passes the song to ImageMenuItemListener so it can act on the chosen row.
 */
package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

class AlbumMenuClickListener implements View.OnClickListener {
    final PlayerView owner;

    AlbumMenuClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.displayedSong != null) {
            // Row order must match the ImageMenuItemListener cases 0 to 4; nothing opens when no
            // song is displayed.
            String[] items = new String[]{"Jump to album", "Jump to artist", "View album information", "View artist information", "Manage artwork"};
            ArrayAdapter adapter = new ArrayAdapter(owner.activity, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle(owner.displayedSong.albumName);
            ImageMenuItemListener itemListener = new ImageMenuItemListener(owner);
            itemListener.entry = owner.displayedSong;
            builder.setAdapter(adapter, itemListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
