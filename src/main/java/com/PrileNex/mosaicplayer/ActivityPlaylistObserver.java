/*
 * Passes loaded lyrics on to every player view held by the activity's player background, so each
 * view gets the same result.
 */
package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.lyrics.LyricsListener;
import com.PrileNex.mosaicplayer.lyrics.LyricsResult;

class ActivityPlaylistObserver implements LyricsListener {
    final MosaicPlayerActivity activity;

    ActivityPlaylistObserver(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Every element of playerBackground.playerViews must be a PlayerView, or the cast throws.
     */
    @Override
    public void onLyricsReady(LyricsResult lyrics) {

        // The size is read on each pass, so the loop follows the list as it stands at that moment.
        for (int i = 0; i < activity.playerBackground.playerViews.size(); ++i) {
            ((PlayerView) activity.playerBackground.playerViews.get(i)).setLyrics(lyrics);
        }

    }
}
