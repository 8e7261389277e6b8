package com.PrileNex.mosaicplayer;

import android.content.Intent;
import android.net.Uri;

class OpenLinkAction implements OnRefreshListener {
    final PlayerView owner;

    OpenLinkAction(PlayerView owner) {
        this.owner = owner;
    }

    @Override
    public void onRefresh() {
        // Acts only on tab 3 with a lyrics source set, opening that URI through ACTION_VIEW.
        if (owner.activeTab == 3 && owner.lyricsSource != null) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(owner.lyricsSource));
            owner.activity.startActivity(intent);
        }
    }
}
