/*
 * Turns song list taps into playback. A short tap plays the row, and the long-press path toggles
 * the row's checked flag in the current playlist.
 */
package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

class SongListIndexListener implements IndexListener {
    final PlayerView owner;

    SongListIndexListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexSelected(int index) {
        // Starts playback at the tapped list index.
        owner.activity.playerManager.getPlayer().setCurrentIndex(index);
        owner.activity.playerManager.getPlayer().refreshPlayback();
    }

    /**
     * Deselecting flips the item's selected flag in the current playlist and its stored row.
     */
    @Override
    public void onIndexDeselected(int index) {
        // The picker's row index is used directly as an index into playbackController's rows, so
        // both must list the same songs in the same order.
        PlaylistItemDao item = (PlaylistItemDao) owner.playbackController.getRows().get(index);
        owner.activity.playerManager.getPlayer().getCurrentPlaylist().setSongChecked(item.id, !item.selected);
    }
}
