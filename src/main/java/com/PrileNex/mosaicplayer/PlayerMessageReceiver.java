/*
 * Updates the activity's player screen for each message type it gets from the message bus. Play
 * state and progress go to the player bar, and repeat, shuffle and time-display changes are
 * applied to every player view in the background. Types it does not test for are ignored.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;

class PlayerMessageReceiver implements MessageReceiver {
    final MosaicPlayerActivity activity;

    PlayerMessageReceiver(MosaicPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Context ctx, PlayerMessage msg) {
        // Types are compared to R.integer resource ids, so senders must use the same constants.
        if (msg.type == R.integer.MSG_PLAYCONTROL) {
            this.activity.playerBar.updatePlayPause();
        } else if (msg.type == R.integer.MSG_TRACKSELECTED) {
            // currentView may be null, and then only the bar is synced.
            if (this.activity.currentView != null) {
                this.activity.currentView.refreshPlayback();
            }

            this.activity.playerBar.syncProgress();
        } else if (msg.type == R.integer.MSG_PLAYPOSITIONCHANGED) {
            this.activity.playerBar.syncProgress();
            if (this.activity.currentView != null) {
                this.activity.currentView.updateTimeDisplay();
            }
        } else if (msg.type == R.integer.MSG_CUECHANGED) {
            this.activity.playerBar.showMarkers();
        } else {
            // count is shared by the three loops below, and each loop reads the view count fresh.
            int count;
            if (msg.type == R.integer.MSG_REPEATCHANGED) {
                count = this.activity.playerBackground.getPlayerViewCount();

                for(int index = 0; index < count; ++index) {
                    this.activity.playerBackground.getPlayerView(index).updateRepeatIndicator();
                }
            } else if (msg.type == R.integer.MSG_SHUFFLECHANGED) {
                count = this.activity.playerBackground.getPlayerViewCount();

                for(int index = 0; index < count; ++index) {
                    this.activity.playerBackground.getPlayerView(index).updateShuffleIndicator();
                }
            } else if (msg.type == R.integer.MSG_TIMEDISPLAYCHANGED) {
                count = this.activity.playerBackground.getPlayerViewCount();

                for(int index = 0; index < count; ++index) {
                    this.activity.playerBackground.getPlayerView(index).updateTimeMode();
                }
            } else if (msg.type == R.integer.MSG_ICHK) {
                // After the views are refreshed, an arg of 1 also opens the purchase dialog; any
                // other arg only refreshes.
                this.activity.playerBackground.refreshPlayerViews();
                if (msg.arg == 1) {
                    this.activity.showPurchaseDialog();
                }
            } else if (msg.type == R.integer.MSG_SLEEPTIMER) {
                this.activity.playerBackground.refreshPlayerViews();
            }
        }

    }
}
