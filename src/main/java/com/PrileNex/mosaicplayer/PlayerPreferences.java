package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Cached player settings, refreshed from the default SharedPreferences whenever one changes.
 */
public class PlayerPreferences {
    public boolean showCover;
    public boolean showTrack;
    public boolean repeat;
    public boolean dimScreen;
    public boolean useEqualizer;
    public int theme;
    public int viewMode;
    public boolean replayGain;
    public boolean shuffle;
    public boolean crossfade;
    public boolean resumeOnPlug;
    public boolean hideStatus;
    public int fadeTime;
    public int bufferSize;
    public double playbackSpeed;
    private boolean useLargeText;
    private boolean showHidden;
    private AppController app;
    /**
     * SharedPreferences holds registered listeners weakly, so this field keeps the listener alive
     * as long as the object.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PreferenceChangeListener2(this);
    private SharedPreferences prefs;

    public PlayerPreferences(AppController app) {
        this.app = app;
        // The constructor reads no values. Fields keep Java defaults until onPreferencesChanged
        // runs, with null to load all.
        prefs = PreferenceManager.getDefaultSharedPreferences(app.getContext());
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    // a null key reloads every setting
    public void onPreferencesChanged(String changedKey) {
        // applyPreferences runs once, after both getShakeEnabled and getPauseUpsDown are read, so
        // it sees both new values. Sensitivity, up and down changes do not trigger it.
        boolean shakeChanged = false;
        Context c = app.getContext();
        if (changedKey == null || LibSettings.matchesWifiOnly(c, changedKey)) {
            app.getArtworkProvider().setMobileAllowed(!LibSettings.isWifiOnlyDownload(c));
        }
        if (changedKey == null || LibSettings.matchesAwFile(c, changedKey)) {
            app.getArtworkProvider().setAwFileEnabled(LibSettings.isAwFileEnabled(c));
        }
        if (changedKey == null || LibSettings.matchesIconDraw(c, changedKey)) {
            useLargeText = LibSettings.getIconDrawMode(c) == 1;
        }
        if (changedKey == null || LibSettings.matchesDuplicates(c, changedKey)) {
            showHidden = LibSettings.isDuplicatesEnabled(c);
        }

        // The field filled follows this method, not the field name: crossfade takes
        // getPauseUnplugged, replayGain getStartPlugged, shuffle getShakeEnabled and playbackSpeed
        // getShakeSensitivity.
        if (changedKey == null || PlayerSettings.isPauseUnpluggedKey(c, changedKey)) {
            crossfade = PlayerSettings.getPauseUnplugged(c);
        }
        if (changedKey == null || PlayerSettings.isStartPluggedKey(c, changedKey)) {
            replayGain = PlayerSettings.getStartPlugged(c);
        }
        if (changedKey == null || PlayerSettings.isShakeEnabledKey(c, changedKey)) {
            shuffle = PlayerSettings.getShakeEnabled(c);
            shakeChanged = true;
        }
        if (changedKey == null || PlayerSettings.isShakeSensitivityKey(c, changedKey)) {
            playbackSpeed = PlayerSettings.getShakeSensitivity(c);
        }
        if (changedKey == null || PlayerSettings.isShakeUpKey(c, changedKey)) {
            fadeTime = PlayerSettings.getShakeUp(c);
        }
        if (changedKey == null || PlayerSettings.isShakeDownKey(c, changedKey)) {
            bufferSize = PlayerSettings.getShakeDown(c);
        }
        if (changedKey == null || PlayerSettings.isPauseUpsDownKey(c, changedKey)) {
            hideStatus = PlayerSettings.getPauseUpsDown(c);
            shakeChanged = true;
        }
        if (shakeChanged) {
            app.getShakeDetector().updateFromConfig(this);
        }
        
        // showCover takes getRepeatEnabled, viewMode getRepeatMode, resumeOnPlug
        // getShuffleEnabled, showTrack getShuffleMode, dimScreen getClockVisible, repeat
        // getClockMode, useEqualizer getDisplayPanelVisible and theme getDisplayPanelMode.
        if (changedKey == null || PlayerSettings.isRepeatEnabledKey(c, changedKey)) {
        	showCover= PlayerSettings.getRepeatEnabled(c);
        }
        if (changedKey == null || PlayerSettings.isRepeatModeKey(c, changedKey)) {
        	viewMode= PlayerSettings.getRepeatMode(c);
        }
        if (changedKey == null || PlayerSettings.isShuffleEnabledKey(c, changedKey)) {
        	resumeOnPlug= PlayerSettings.getShuffleEnabled(c);
        }
        if (changedKey == null || PlayerSettings.isShuffleModeKey(c, changedKey)) {
        	showTrack= PlayerSettings.getShuffleMode(app.getContext());
        }     
        if (changedKey == null || PlayerSettings.isClockVisibleKey(c, changedKey)) {
        	dimScreen= PlayerSettings.getClockVisible(c);
        }
        if (changedKey == null || PlayerSettings.isClockModeKey(c, changedKey)) {
        	repeat= PlayerSettings.getClockMode(c);
        }
        if (changedKey == null || PlayerSettings.isDisplayPanelVisibleKey(c, changedKey)) {
        	useEqualizer= PlayerSettings.getDisplayPanelVisible(c);
        }
        if (changedKey == null || PlayerSettings.isDisplayPanelModeKey(c, changedKey)) {
        	theme= PlayerSettings.getDisplayPanelMode(c);
        }
    }

    /**
     * Stores the theme through setDisplayPanelMode, the same setting it is loaded from.
     */
    public void setTheme(int newTheme) {
        this.theme = newTheme;
        PlayerSettings.setDisplayPanelMode(app.getContext(), theme);
    }

    /**
     * Cycles 0, 1, 2 and back to 0, then stores the result through setRepeatMode.
     */
    public void cycleViewMode() {
        viewMode++;
        if (viewMode > 2) {
        	viewMode = 0;
        }
        PlayerSettings.setRepeatMode(app.getContext(), viewMode);
    }

    /**
     * Flips showTrack and stores it through setShuffleMode.
     */
    public void toggleShowTrack() {
        showTrack = !showTrack;
        PlayerSettings.setShuffleMode(app.getContext(), showTrack);
    }

    /**
     * Flips repeat and stores it through setClockMode.
     */
    public void toggleRepeat() {
        repeat = !repeat;
        PlayerSettings.setClockMode(app.getContext(), repeat);
    }

    public boolean isLargeText() {
        return useLargeText;
    }

    public boolean isShowHidden() {
        return showHidden;
    }
}
