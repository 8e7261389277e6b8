/*
 * Settings screen built from the pv_settings XML. super.onCreate runs first, so the fragment is
 * set up before the XML preferences are added.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Shows the pv_settings preference screen loaded from XML.
 */
@SuppressLint({"NewApi"})
public class PlayerSettingsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pv_settings);
    }
}
