package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

class ArtistMenuClickListener implements View.OnClickListener {
    final PlayerView owner;

    ArtistMenuClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        if (owner.displayedSong != null) {
            // Labels map by position to the ArtistMenuItemListener cases, so keep the two in the same
            // order. Skipped when no song is displayed.
            String[] items = new String[]{"Jump to artist", "View artist information", "Manage artwork"};
            ArrayAdapter adapter = new ArrayAdapter(owner.activity, android.R.layout.select_dialog_item, items);
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
            builder.setTitle(owner.displayedSong.artistName);
            ArtistMenuItemListener itemListener = new ArtistMenuItemListener(owner);
            itemListener.item = owner.displayedSong;
            builder.setAdapter(adapter, itemListener);
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
