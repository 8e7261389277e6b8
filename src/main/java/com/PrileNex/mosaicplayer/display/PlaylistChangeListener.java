/*
 * Contract through which PlayerBackground reports the phases of a page turn to whatever draws
 * alongside it.
 */
package com.PrileNex.mosaicplayer.display;

import com.PrileNex.mosaicplayer.PlayerView;

/**
 * Told by PlayerBackground when a page turn starts (reset) and ends (release), and during the turn
 * which page is coming into view and how far (update, 0 at an end to about 256 at half a page).
 */
public interface PlaylistChangeListener {
    void reset();

    void release();

    void update(PlayerView current, int alpha);
}
