package com.PrileNex.mosaicplayer;

import android.view.View;

/**
 * Routes player bar button clicks to the player by comparing the clicked view with each button.
 */
class PlayerBarClickListener implements View.OnClickListener {
    final PlayerBar playerBar;

    PlayerBarClickListener(PlayerBar playerBar) {
        this.playerBar = playerBar;
    }

    @Override
    public void onClick(View view) {
        if (view == playerBar.repeatButton) {
            playerBar.controller.getPlayer().cycleRepeat();
        } else if (view == playerBar.shuffleButton) {
            playerBar.controller.getPlayer().toggleShuffle();
        } else if (view == playerBar.playPauseButton) {
            playerBar.controller.getPlayer().togglePlayPause();
        } else if (view == playerBar.nextButton) {
            playerBar.controller.getPlayer().playNext();
        } else if (view == playerBar.prevButton) {
            // At play position 0, prev always calls playPrevious.
            if (playerBar.controller.getPlayer().getCurrentPlaylist().playPosition == 0) {
                playerBar.controller.getPlayer().playPrevious();
            } else {
                // A second press within two seconds goes to the previous track
                Long timeNow = System.currentTimeMillis();
                // A press more than 2000 ms after the last one restarts the track. lastUpdate is
                // stored either way, so every press starts a new window.
                if (timeNow - playerBar.lastUpdate > 2000) {
                    playerBar.controller.getPlayer().seekToPosition(0);
                } else {
                    playerBar.controller.getPlayer().playPrevious();
                }
                playerBar.lastUpdate = timeNow;
            }
        }
    }
}
