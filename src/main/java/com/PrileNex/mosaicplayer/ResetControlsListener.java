package com.PrileNex.mosaicplayer;

class ResetControlsListener implements DismissListener {
    final PlayerView owner;

    ResetControlsListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // On dismissal, enables the controls that a menu disabled and unchecks the playlist and
        // cue toggles.
        owner.editButton.setEnabled(true);
        owner.playlistToggle.setEnabled(true);
        owner.cueToggle.setEnabled(true);
        owner.sleepToggle.setEnabled(true);
        owner.playlistToggle.setChecked(false);
        owner.cueToggle.setChecked(false);
    }
}
