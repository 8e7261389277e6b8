package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

class LibraryItemListener2 implements IndexListener {
    final PlayerView owner;

    LibraryItemListener2(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onIndexSelected(int index) {
        // Starts playback at the tapped list index.
        owner.activity.playerManager.getPlayer().playAt(index);
    }

    /**
     * Deselecting flips the item's selected flag and copies it to the queue by item id.
     */
    @Override
    public void onIndexDeselected(int index) {
        PlaylistItemDao item = (PlaylistItemDao) owner.playbackController.getItems().get(index);
        item.selected = !item.selected;
        owner.activity.playerManager.getPlayer().getQueue().setSelected(item.id, item.selected);
    }
}
