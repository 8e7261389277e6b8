/*
 * Forwards the key of each changed shared preference to the service, which applies it; the
 * preferences object itself is not passed on.
 */
package com.PrileNex.mosaicplayer;

import android.content.SharedPreferences;

class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final MosaicPlayerService service;

    PreferenceChangeListener(MosaicPlayerService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        service.applyPreferences(key);
    }
}
