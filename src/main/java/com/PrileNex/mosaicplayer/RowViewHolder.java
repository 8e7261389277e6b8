/*
 * Caches a row's child views so that recycled rows skip findViewById; state is -1 until
 * setSelectedState sets 0 for unselected or 1 for selected.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrileNex.artworkprovider.ArtworkView;

class RowViewHolder {
    final PlaylistAdapter adapter;
    int state;
    TextView titleView;
    TextView detailView;
    TextView lengthView;
    ArtworkView artwork;
    View divider;
    ImageView arrow;
    ImageView shadow;
    View innerLayout;
    DrawView rating;

    RowViewHolder(PlaylistAdapter adapter) {
        this.adapter = adapter;
        state=-1;
    }
}
