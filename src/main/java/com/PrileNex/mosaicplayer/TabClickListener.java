/*
 * Handles taps on PlayerView's two tab labels: the left label moves to the previous panel and the
 * right to the next, wrapping across tabs 0 to 3. It refreshes the incoming panel's content,
 * stores the tab through the playlist's setDisplayPanel, animates the old panel into the new one,
 * and fades both labels out. TabSwitchAnimationListener then swaps the label text and fades the
 * labels back in.
 */
package com.PrileNex.mosaicplayer;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

public class TabClickListener implements View.OnClickListener {
    final PlayerView host;

    public TabClickListener(PlayerView host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        if (!host.isPlaylistEmpty()) {
            boolean forward = false;
            int prevTab = host.activeTab;
            if (view == host.tabLeftLabel) {
                host.activeTab--;
            }
            if (view == host.tabRightLabel) {
                forward = true;
                host.activeTab++;
            }
            // tabs wrap around between 0 and 3
            if (host.activeTab < 0) {
                host.activeTab = 3;
            }
            if (host.activeTab > 3) {
                host.activeTab = 0;
            }
            // Tab 0 needs no refresh; tabs 1 and 2 redraw their artwork views and tab 3 reloads
            // its lyrics.
            if (host.activeTab == 1) {
                host.artworkView.invalidate();
            } else if (host.activeTab == 2) {
                host.albumArtView.invalidate();
            } else if (host.activeTab == 3) {
                host.updateLyricsTab();
            }
            host.playbackController.getPlaylist().setDisplayPanel(host.activeTab);
            host.playerBackground.invalidate();
            host.getPanelForTab(prevTab).animate(1000, forward, host.getPanelForTab(host.activeTab));
            host.playerBackground.invalidate();
            Animation fadeAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeAnim.setAnimationListener(new TabSwitchAnimationListener(host));
            fadeAnim.setInterpolator(new DecelerateInterpolator());
            fadeAnim.setDuration(250);
            // fillAfter keeps the labels invisible until the fade-in replaces this animation.
            fadeAnim.setFillAfter(true);
            host.tabLeftLabel.startAnimation(fadeAnim);
            host.tabRightLabel.startAnimation(fadeAnim);
        }
    }
}
