package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.AdapterView;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

/**
 * A tap toggles the selection of the tapped song.
 */
class PlaylistItemClickListener
    implements AdapterView.OnItemClickListener
{

    PlaylistItemClickListener(PlaylistEditDialog playlisteditdialog)
    {
    	dialog = playlisteditdialog;
    }

    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
        PlaylistItemDao song = dialog.adapter.getPlaylistItem(position);
        // The state is set on the playlist by id from the row's current selected value. The
        // adapter then redraws so the row shows it.
        dialog.playlist.setSongChecked(song.id, !song.selected);
        dialog.adapter.notifyDataSetChanged();
    }

    final PlaylistEditDialog dialog;
}
