/*
 * Builds and shows a dialog listing a New playlist row followed by the playlists of the player
 * views, so the user can switch to one. The dialog is kept in owner.dialog so that
 * PlaylistPickerItemListener can dismiss it after a pick. Canceling is handled by
 * PlaylistPickerCancelListener.
 */
package com.PrileNex.mosaicplayer;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

class PlaylistPickerClickListener implements View.OnClickListener {
    final PlayerView owner;

    PlaylistPickerClickListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        int count = owner.playerBackground.getPlayerViewCount();

        ListView listView = new ListView(owner.activity);

        listView.setBackgroundColor(Color.BLACK);

        ArrayList items = new ArrayList();

        // Row 0 is always the New playlist entry, so playlist rows start at position 1 and row r
        // shows player view r - 1.
        MenuAdapter.createItem(R.drawable.newplist, "New playlist", items);

        // The last player view is the empty page that "New playlist" (row 0, index -1) opens, so
        // the loop stops at count - 1.
        for (int i = 0; i < count - 1; i++) {
            MenuAdapter.createItem(R.drawable.pv_playlist, owner.playerBackground.getPlayerView(i).playbackController.getPlaylist().getName(), items);
        }

        listView.setAdapter(new MenuAdapter(owner.activity, items));

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
        builder.setView(listView);

        owner.dialog = builder.create();

        owner.dialog.setOnCancelListener(new PlaylistPickerCancelListener(this));
        listView.setOnItemClickListener(new PlaylistPickerItemListener(this));
        owner.dialog.show();
    }
}
