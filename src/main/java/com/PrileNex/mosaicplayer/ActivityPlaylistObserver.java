package com.PrileNex.mosaicplayer;

import com.PrileNex.mosaicplayer.lyrics.LyricsListener;
import com.PrileNex.mosaicplayer.lyrics.LyricsResult;

class ActivityPlaylistObserver implements LyricsListener {
    final MosaicPlayerActivity activity;

    ActivityPlaylistObserver(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Every element of playerBackground.context must be a PlayerView, or the cast throws.
     */
    @Override
    public void onLyricsReady(LyricsResult lyrics) {

        for (int i = 0; i < activity.playerBackground.context.size(); ++i) {
            ((PlayerView) activity.playerBackground.context.get(i)).setLyrics(lyrics);
        }

    }
}
