/*
 * Relays connectivity broadcasts to one ArtworkProvider. Each call to onReceive makes the provider
 * re-read the network state, whatever the intent's action, so the filter used at registration
 * decides which broadcasts count.
 */
package com.PrileNex.artworkprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Re-reads the network state whenever connectivity changes.
 */
class ConnectivityReceiver extends BroadcastReceiver {
  private final ArtworkProvider provider;

  ConnectivityReceiver(ArtworkProvider provider) {
    this.provider = provider;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    provider.updateNetworkState();
  }
}
