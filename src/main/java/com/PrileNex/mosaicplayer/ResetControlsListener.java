package com.PrileNex.mosaicplayer;

class ResetControlsListener implements DismissListener {
    final PlayerView owner;

    ResetControlsListener(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss() {
        // On dismissal, enables the controls that a menu disabled and unchecks the shuffle and
        // repeat toggles.
        owner.editButton.setEnabled(true);
        owner.shuffleToggle.setEnabled(true);
        owner.repeatToggle.setEnabled(true);
        owner.favoriteToggle.setEnabled(true);
        owner.shuffleToggle.setChecked(false);
        owner.repeatToggle.setChecked(false);
    }
}
