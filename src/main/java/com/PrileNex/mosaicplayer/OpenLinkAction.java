package com.PrileNex.mosaicplayer;

import android.content.Intent;

class OpenLinkAction implements OnRefreshListener {
    final PlayerView owner;

    OpenLinkAction(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // Acts only on tab 3 with a lyrics source set, opening that page in the in-app browser.
        if (owner.activeTab == 3 && owner.lyricsSource != null) {
            Intent intent = new Intent(owner.activity, BrowserActivity.class).putExtra("url", owner.lyricsSource);
            owner.activity.startActivity(intent);
        }
    }
}
