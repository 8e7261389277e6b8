/*
 * Callback interface declaring a single no-argument onRefresh notification.
 */
package com.PrileNex.mosaicplayer;

public interface OnRefreshListener {
    void onRefresh();
}
