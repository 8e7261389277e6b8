/*
 * Holds the player's settings as public fields, read from the default SharedPreferences through
 * the LibSettings and PlayerSettings helpers, plus two library flags exposed through getters. The
 * constructor only registers prefListener, so every field stays at false or 0 until
 * onPreferencesChanged runs. A single key reloads just the matching field. The cycle and toggle
 * methods change a field and then write it back through a PlayerSettings setter, and changes to
 * shake enabling or upside-down pause are passed on to the app's shake detector.
 */
package com.PrileNex.mosaicplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PlayerPreferences {
    public boolean controlsRepeat;
    public boolean shuffle;
    public boolean timeDisplay;
    public boolean controlsTimeDisplay;
    public boolean overrideDisplayPanel;
    public int displayPanel;
    /**
     * Set from getRepeatMode; cycleRepeat steps it through 0, 1 and 2.
     */
    public int repeatMode;
    public boolean resumeOnPlug;
    public boolean shakeEnabled;
    public boolean pauseOnNoisy;
    public boolean controlsShuffle;
    public boolean pauseUpsideDown;
    public int shakeUpAction;
    public int shakeDownAction;
    public double shakeSensitivity;
    private boolean upscaleAllowed;
    private boolean duplicatesAllowed;
    private AppController app;
    /**
     * Kept in a field because SharedPreferences holds registered change listeners only weakly, so
     * a listener held only in a local variable could be collected and stop receiving changes. It
     * is created at declaration, so it already exists when the constructor registers it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefListener = new PlayerPreferencesListener(this);
    private SharedPreferences prefs;

    public PlayerPreferences(AppController app) {
        this.app = app;
        prefs = PreferenceManager.getDefaultSharedPreferences(app.getContext());
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }

    // a null key reloads every setting
    public void onPreferencesChanged(String changedKey) {
        // updateFromConfig runs once, after both getShakeEnabled and getPauseUpsDown are read, so
        // it sees both new values. Sensitivity, up and down changes do not trigger it.
        boolean shakeChanged = false;
        // Each block below reloads one field when the key is null or its key helper matches
        // changedKey, so one changed key costs one settings read.
        Context c = app.getContext();
        if (changedKey == null || LibSettings.matchesWifiOnly(c, changedKey)) {
            // The Wi-Fi-only download setting goes straight to the artwork provider rather than
            // into a field.
            app.getArtworkProvider().setWifiOnly(LibSettings.isWifiOnlyDownload(c));
        }
        if (changedKey == null || LibSettings.matchesIconDraw(c, changedKey)) {
            // Only icon draw mode 1 permits upscaling; any other mode leaves it false.
            upscaleAllowed = LibSettings.getIconDrawMode(c) == 1;
        }
        if (changedKey == null || LibSettings.matchesDuplicates(c, changedKey)) {
            duplicatesAllowed = LibSettings.isDuplicatesEnabled(c);
        }

        if (changedKey == null || PlayerSettings.isPauseUnpluggedKey(c, changedKey)) {
            pauseOnNoisy = PlayerSettings.getPauseUnplugged(c);
        }
        if (changedKey == null || PlayerSettings.isStartPluggedKey(c, changedKey)) {
            resumeOnPlug = PlayerSettings.getStartPlugged(c);
        }
        if (changedKey == null || PlayerSettings.isShakeEnabledKey(c, changedKey)) {
            shakeEnabled = PlayerSettings.getShakeEnabled(c);
            shakeChanged = true;
        }
        if (changedKey == null || PlayerSettings.isShakeSensitivityKey(c, changedKey)) {
            shakeSensitivity = PlayerSettings.getShakeSensitivity(c);
        }
        if (changedKey == null || PlayerSettings.isShakeUpKey(c, changedKey)) {
            shakeUpAction = PlayerSettings.getShakeUp(c);
        }
        if (changedKey == null || PlayerSettings.isShakeDownKey(c, changedKey)) {
            shakeDownAction = PlayerSettings.getShakeDown(c);
        }
        if (changedKey == null || PlayerSettings.isPauseUpsDownKey(c, changedKey)) {
            pauseUpsideDown = PlayerSettings.getPauseUpsDown(c);
            shakeChanged = true;
        }
        if (shakeChanged) {
            app.getShakeDetector().updateFromConfig(this);
        }
        
        // The remaining settings have no side effect; they only refresh their fields.
        if (changedKey == null || PlayerSettings.isRepeatEnabledKey(c, changedKey)) {
        	controlsRepeat= PlayerSettings.getRepeatEnabled(c);
        }
        if (changedKey == null || PlayerSettings.isRepeatModeKey(c, changedKey)) {
        	repeatMode= PlayerSettings.getRepeatMode(c);
        }
        if (changedKey == null || PlayerSettings.isShuffleEnabledKey(c, changedKey)) {
        	controlsShuffle= PlayerSettings.getShuffleEnabled(c);
        }
        if (changedKey == null || PlayerSettings.isShuffleModeKey(c, changedKey)) {
        	shuffle= PlayerSettings.getShuffleMode(app.getContext());
        }     
        if (changedKey == null || PlayerSettings.isClockVisibleKey(c, changedKey)) {
        	controlsTimeDisplay= PlayerSettings.getClockVisible(c);
        }
        if (changedKey == null || PlayerSettings.isClockModeKey(c, changedKey)) {
        	timeDisplay= PlayerSettings.getClockMode(c);
        }
        if (changedKey == null || PlayerSettings.isDisplayPanelVisibleKey(c, changedKey)) {
        	overrideDisplayPanel= PlayerSettings.getDisplayPanelVisible(c);
        }
        if (changedKey == null || PlayerSettings.isDisplayPanelModeKey(c, changedKey)) {
        	displayPanel= PlayerSettings.getDisplayPanelMode(c);
        }
    }

    /**
     * Stores the panel through setDisplayPanelMode, the same setting it is loaded from.
     */
    public void setDisplayPanel(int newPanel) {
        this.displayPanel = newPanel;
        PlayerSettings.setDisplayPanelMode(app.getContext(), displayPanel);
    }

    public void cycleRepeat() {
        // Cycles 0, 1, 2 and back to 0: from 2 the increment gives 3, which wraps to 0, and any
        // stored value above 2 also wraps to 0.
        repeatMode++;
        if (repeatMode > 2) {
        	repeatMode = 0;
        }
        // Persisting after the wrap means this method only ever writes 0, 1 or 2.
        PlayerSettings.setRepeatMode(app.getContext(), repeatMode);
    }

    /**
     * Flips shuffle and stores it through setShuffleMode.
     */
    public void toggleShuffle() {
        shuffle = !shuffle;
        PlayerSettings.setShuffleMode(app.getContext(), shuffle);
    }

    /**
     * Flips timeDisplay and stores it through setClockMode.
     */
    public void toggleTimeDisplay() {
        timeDisplay = !timeDisplay;
        PlayerSettings.setClockMode(app.getContext(), timeDisplay);
    }

    /**
     * True only when the icon draw mode setting was 1 at the last reload.
     */
    public boolean isUpscaleAllowed() {
        return upscaleAllowed;
    }

    public boolean allowDuplicates() {
        return duplicatesAllowed;
    }
}
