/*
 * Handles the artist options dialog of a player page. Depending on the chosen row, it opens the
 * library filtered to the artist, the artist page, or the artwork manager, always using the artist
 * id and name of item.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

/**
 * Acts on the artist of item, so item must be set before the dialog is shown.
 */
class ArtistMenuItemListener implements DialogInterface.OnClickListener {
    public PlaylistItemDao item;
    final PlayerView host;

    ArtistMenuItemListener(PlayerView host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the chosen row: 0 opens the library for the artist, 1 the artist page, and 2
        // the artwork manager. Any other value does nothing.
        switch (which) {
            case 0:
                LibraryActivity.startForArtist(host.activity, this.item.artistId);
                return;
            case 1:
                LibraryDisplayActivity.openArtistPage(host.activity, this.item.artistId, this.item.artistName);
                return;
            case 2:
                // For the artwork manager, a SongInfo that describes only the artist is built,
                // with album index and id -1 and album null. It is stored as the activity's
                // playlistState and then passed to showManageDialog.
                SongInfo song = new SongInfo();
                host.activity.playlistState = song;
                song.kind = 1;
                song.artistIndex = this.item.artistId;
                song.albumIndex = -1;
                song.artist = this.item.artistName;
                song.album = null;
                song.id = -1;
                ImageBrowserActivity.showManageDialog(host.activity, host.artworkClickListener, song);
                return;
            default:
                return;
        }
    }
}
