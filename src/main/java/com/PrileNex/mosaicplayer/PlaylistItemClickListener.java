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
        // The state is set on the playlist by entryId from the row's current selected value. The
        // adapter then redraws so the row shows it.
        dialog.playlist.setSongChecked(song.entryId, !song.selected);
        dialog.adapter.notifyDataSetChanged();
    }

    final PlaylistEditDialog dialog;
}
