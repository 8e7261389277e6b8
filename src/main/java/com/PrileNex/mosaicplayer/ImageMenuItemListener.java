/*
 * Carries out the album dialog row chosen for a song. The rows jump to its album or artist in the
 * library, open the album or artist information page, or start artwork management. The song comes
 * from entry, which must be set before the dialog can be clicked.
 */
package com.PrileNex.mosaicplayer;

import android.content.DialogInterface;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

class ImageMenuItemListener implements DialogInterface.OnClickListener {
    final PlayerView owner;


    public PlaylistItemDao entry;

    ImageMenuItemListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int item) {
        switch (item) {
            case 0:
                LibraryActivity.startForAlbum(owner.activity, entry.artistId, entry.albumId);
                break;
            case 1:
                LibraryActivity.startForArtist(owner.activity, entry.artistId);
                break;
            case 2:
                LibraryDisplayActivity.openAlbumPage(owner.activity, entry.artistId, entry.artistName, entry.albumId, entry.albumName);
                break;
            case 3:
                LibraryDisplayActivity.openArtistPage(owner.activity, entry.artistId, entry.artistName);
                break;
            case 4:
                // Describes the album as a kind 2 SongInfo, the artist-plus-album scope, with id
                // -1, and stores it in the activity's playlistState before opening the artwork
                // dialog.
                SongInfo song = new SongInfo();
                owner.activity.playlistState = song;
                song.kind = 2;
                song.artistIndex = entry.artistId;
                song.albumIndex = entry.albumId;
                song.artist = entry.artistName;
                song.album = entry.albumName;
                song.id = -1;
                ImageBrowserActivity.showManageDialog(owner.activity, owner.artworkClickListener, song);
                break;
        }
    }
}
