/*
 * Bridges SharedPreferences change events to PlayerPreferences. The key is passed on unchanged,
 * and the prefs argument is not used.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;

/**
 * Forwards each changed key to PlayerPreferences, which reloads only the settings matching that
 * key.
 */
class PlayerPreferencesListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final PlayerPreferences host;

    PlayerPreferencesListener(PlayerPreferences host) {
        this.host = host;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        host.onPreferencesChanged(key);
    }
}
