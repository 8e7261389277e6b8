package com.PrileNex.mosaicplayer;

class SettingsChangeListener implements ValueListener {
    final PlayerView owner;

    SettingsChangeListener(PlayerView owner) {
        this.owner = owner;
    }

    /**
     * Moves the scroll bar, then redraws the player views if a background exists.
     */
    @Override
    public void setFraction(float fraction) {
        owner.scrollBar.setPosition(fraction);
        if (owner.playerBackground != null) {
            owner.playerBackground.invalidateViews();
        }
    }

    /**
     * Stores the playlist font setting first, then has the background reload its settings.
     */
    @Override
    public void setOffset(int offset) {
        PlayerSettings.setPlaylistFont(owner.activity, offset);
        owner.playerBackground.reloadSettings();
    }
}
