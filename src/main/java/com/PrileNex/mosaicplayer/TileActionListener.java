/*
 * Declares three song callbacks; the click and long-click ones also receive the View.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;

public interface TileActionListener {
    void onTileClicked(View view, SongInfo song);

    void onTileLongClicked(View view, SongInfo song);

    void onTileSelected(SongInfo song);
}
