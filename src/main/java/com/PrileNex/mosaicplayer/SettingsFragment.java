/*
 * Preference screen that builds its items from the lib_settings XML resource when created; the
 * lint suppression covers PreferenceFragment, which needs API 11.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.preference.PreferenceFragment;

@SuppressLint("NewApi")
public class SettingsFragment extends PreferenceFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.lib_settings);
    }
}
