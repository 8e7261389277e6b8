/*
 * Connects the song list's change callbacks to the player page. Scroll fractions move the page's
 * scroll bar, and a row height from pinch zoom becomes the saved playlist font.
 */
package com.PrileNex.mosaicplayer;

class SongListChangeListener implements ValueListener {
    final PlayerView owner;

    SongListChangeListener(PlayerView owner) {
        this.owner = owner;
    }

    /**
     * Moves the scroll bar, then redraws the background if one exists.
     */
    @Override
    public void setFraction(float fraction) {
        owner.scrollBar.setProgress(fraction);
        // The background is optional here, so it is checked before the redraw.
        if (owner.playerBackground != null) {
            owner.playerBackground.invalidate();
        }
    }

    /**
     * Stores the playlist font setting first, then has every page re-read its settings.
     */
    @Override
    public void setRowHeight(int rowHeight) {
        PlayerSettings.setPlaylistFont(owner.activity, rowHeight);
        owner.playerBackground.refreshPlayerViews();
    }
}
