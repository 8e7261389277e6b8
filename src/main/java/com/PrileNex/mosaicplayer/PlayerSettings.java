/*
 * Exposes the player's settings both as a settings screen and as static accessors over the app's
 * default SharedPreferences. When created, the activity either loads the preference resource
 * directly (below API 11) or places a PlayerSettingsFragment in the content area. Each getter
 * reads one key, whose name mostly comes from a string resource, and returns a fixed fallback when
 * that key was never written. Each setter writes one key and commits synchronously. The is...Key
 * helpers all go through matchesKey, so a caller holding a changed preference key can tell which
 * setting it names. A few list-backed settings are stored as strings and parsed to int on read.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;

import java.lang.reflect.Method;

public class PlayerSettings extends PreferenceActivity {

	/**
	 * Tag for the log line in onCreate, taken from the class's simple name.
	 */
	private static final String TAG = PlayerSettings.class.getSimpleName();

	protected Method compatMethod = null;

	protected Method fallbackMethod = null;

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		// super.onCreate must run first, because the activity's window and fragment manager are
		// not ready before it.
		super.onCreate(savedInstanceState);
		// Below API 11 the framework has no fragments, so the pv_settings resource is inflated
		// straight into this activity. From API 11 on, the screen content comes from
		// PlayerSettingsFragment instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			addPreferencesFromResource(R.xml.pv_settings);
		} else {
			// replace swaps out any fragment already in android.R.id.content, including one
			// restored from savedInstanceState, so only one settings fragment is shown at a time.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new PlayerSettingsFragment()).commit();		
		}
	}
	
	/**
	 * Writes the fade value under key_runningsleepfade. commit() writes to disk before returning,
	 * and its boolean success result is dropped, so the caller never learns of a failed write.
	 */
	public static void setRunningSleepFade(Context context, int value) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_runningsleepfade), value);
		edit.commit();
	}
	
	/**
	 * Retrieve the configuration for fading volume when using sleep timer.
	 * 
	 * @param context Context to use
	 * @return			Stored fade setting
	 */
	public static int getRunningSleepFade(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 30 only when the key was never written; any stored value, even 0, wins
		// over the fallback.
		return sp.getInt(context.getString(R.string.key_runningsleepfade), 30);
	}
	
	/**
	 * Stores an absolute time, not a duration. getSleepAt compares it with
	 * System.currentTimeMillis(), so callers must pass wall-clock milliseconds since the epoch.
	 */
	public static void setSleepAt(Context context, long value) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putLong(context.getString(R.string.key_sleepat), value);
		edit.commit();		
	}
	
	public static long getSleepAt(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		long sleepAt = sp.getLong(context.getString(R.string.key_sleepat), 0);
		// Any time at or before now reads as 0, the same as never set, so an expired timer looks
		// inactive without being cleared from storage. Example: stored 1000 and now 5000 gives 0;
		// stored 9000 and now 5000 gives 9000.
		if (sleepAt <= System.currentTimeMillis()) {
			sleepAt = 0;
		}
		return sleepAt;
	}
	
	public static void setSleepTimer(Context context, int value) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_sleeptimer), value);
		edit.commit();
	}
	
	public static int getSleepTimer(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// Fallback is 4 when the sleep timer was never stored.
		int sleep = sp.getInt(context.getString(R.string.key_sleeptimer), 4);
		return sleep;
	}
	
	public static void setSleepFade(Context context, int value) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_sleepfade), value);
		edit.commit();		
	}

	/**
	 * Retrieve the configuration for fading volume after sleep timer ends.
	 * 
	 * @param context Context to use
	 * @return			Stored fade setting
	 */
	public static int getSleepFade(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// Fallback is 12 when unset, unlike the running fade, which falls back to 30.
		int sleep = sp.getInt(context.getString(R.string.key_sleepfade), 12);
		return sleep;
	}
	
	/**
	 * Whatever the parameter is called, the value is saved under the value_playlistfont key, and
	 * getPlaylistFont reads it back.
	 */
	public static void setPlaylistFont(Context context, int rowHeight) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.value_playlistfont), rowHeight);
		edit.commit();		
	}
	
	public static int getPlaylistFont(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// Returns -1 when nothing was saved, so callers can tell "never set" apart from any stored
		// value other than -1.
		return sp.getInt(context.getString(R.string.value_playlistfont), -1);
	}
	
	/**
	 * Compares an incoming preference key with shared_displaypanel through matchesKey;
	 * getDisplayPanelVisible reads the same key.
	 */
	public static boolean isDisplayPanelVisibleKey(Context context, String key) {
		return matchesKey(context, key, R.string.shared_displaypanel);
	}
	
	public static Boolean getDisplayPanelVisible(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// getBoolean gives a primitive that is autoboxed into Boolean, so the returned object is
		// never null here. The panel defaults to visible.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_displaypanel), true);
		return enabled;
	}
	
	public static boolean isDisplayPanelModeKey(Context context, String key) {
		return matchesKey(context, key, R.string.value_displaypanel);
	}
	
	/**
	 * Writes the mode that getDisplayPanelMode reads. Unlike repeat mode, no range is checked on
	 * either write or read.
	 */
	public static void setDisplayPanelMode(Context context, int mode) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.value_displaypanel), mode);
		edit.commit();		
	}
	
	public static int getDisplayPanelMode(Context context) {		
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// 0 when the mode was never stored.
		int mode = sp.getInt(context.getString(R.string.value_displaypanel), 0);		
		return mode;
	}
		
	public static Boolean getEqEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// The equalizer stays off until setEqEnabled stores true.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_eqenabled), false);
		return enabled;
	}
	
	public static void setEqEnabled(Context context, boolean enabled) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putBoolean(context.getString(R.string.shared_eqenabled), enabled);
		edit.commit();	
	}
	
	/**
	 * Determines whether the purchased flag is set.
	 * 
	 * @param context Context to use
	 * @return			True if purchased.
	 */
	public static Boolean getPurchased(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// This class only reads the flag and never writes it; the result is false when it was
		// never stored.
		Boolean enabled = sp.getBoolean(context.getString(R.string.key_purchased), false);
		return enabled;
	}
	
	/**
	 * Get current EQ preset.
	 * 
	 * @param context	Context to use
	 * @return			String representation of saved preset.
	 */
	public static String getEqPreset(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Returns an empty string when no preset was ever saved. Otherwise it returns the exact
		// string passed to setEqPreset, with no parsing.
		String preset = sp.getString(context.getString(R.string.shared_eqpreset), "");
		return preset;
	}
	
	/**
	 * Update string describing current EQ preset values.
	 * 
	 * @param context	Context to use
	 * @param preset	String representation of preset.
	 */
	public static void setEqPreset(Context context, String preset) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putString(context.getString(R.string.shared_eqpreset), preset);
		edit.commit();	
	}
	
	/**
	 * Returns configured virtualizer effect intensity.
	 * 
	 * @param context Context to use
	 * @return			Stored intensity.
	 */
	public static int getVirtualizer(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// 0 when unset. The value comes back exactly as setVirtualizer stored it, with no range
		// check.
		int strength = sp.getInt(context.getString(R.string.shared_virtualizer), 0);
		return strength;
	}
	
	/**
	 * Preserves virtualizer effect intensity.
	 *
	 * @param context Context to use
	 * @param strength  Intensity to save.
	 */
	public static void setVirtualizer(Context context, int strength) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.shared_virtualizer), strength);
		edit.commit();
	}
	
	/**
	 * Returns configured bass effect intensity.
	 *
	 * @param context	Context to use
	 * @return			Stored intensity.
	 */
	public static int getBass(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Same rule as the virtualizer: 0 when unset and no range check.
		int strength = sp.getInt(context.getString(R.string.shared_bass), 0);
		return strength;
	}
	
	/**
	 * Preserves intensity of bass effect.
	 *
	 * @param context Context to use
	 * @param strength  Intensity to save.
	 */
	public static void setBass(Context context, int strength) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.shared_bass), strength);
		edit.commit();
	}
	


	/**
	 * Checks whether the key is the clock overlay visibility preference.
	 * 
	 * @param context	Context to use.
	 * @param key		Pref key from UI.
	 * @return			True if the key matches.
	 */
	public static boolean isClockVisibleKey(Context context, String key) {
		return matchesKey(context, key, R.string.shared_clock);
	}

	/**
	 * Determines if clock overlay is enabled.
	 * 
	 * @param context	Context to use.
	 * @return			True if enabled in preferences.
	 */
	public static Boolean getClockVisible(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// The clock overlay is shown by default.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_clock), true);
		return enabled;
	}

	/**
	 * Determines if sound effects should be enabled.
	 * 
	 * @param context	Context to use.
	 * @return			True if enabled in preferences.
	 */
	public static Boolean getEffectsEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// The master effects switch defaults to on, unlike getEqEnabled, which defaults to off.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_effects), true);
		return enabled;
	}
		
	/**
	 * Writes preferences with current state of the effects master switch.
	 *
	 * @param context Context to use
	 * @param enabled   Enabled state to save.
	 */
	public static void setEffectsEnabled(Context context, boolean enabled) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putBoolean(context.getString(R.string.shared_effects), enabled);
		edit.commit();	
	}
	
	public static boolean isClockModeKey(Context context, String key) {
		return matchesKey(context, key, R.string.value_clock);
	}
	
	/**
	 * true is stored for digital. getClockMode returns false when nothing was saved, so the unset
	 * state reads as not digital.
	 */
	public static void setClockMode(Context context, boolean digital) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putBoolean(context.getString(R.string.value_clock), digital);
		edit.commit();
	}
	
	public static boolean getClockMode(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(context.getString(R.string.value_clock), false);
	}


	public static boolean isRepeatEnabledKey(Context context, String key) {
		return matchesKey(context, key, R.string.shared_repeat);
	}
	
	public static Boolean getRepeatEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Repeat defaults to enabled when never stored.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_repeat), true);
		return enabled;
	}

	
	/**
	 * Stores the repeat mode.
	 * 
	 * @param context	Context to use
	 * @param mode		Repeat mode to save.
	 */
	public static void setRepeatMode(Context context, int mode) {
		// Stores the mode as given, with no clamping; getRepeatMode corrects out-of-range values
		// only when it reads them.
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.value_repeat), mode);
		edit.commit();
	}	
	
	/**
	 * Looks up the resource string on every call and compares with equals, so the match is exact
	 * and case-sensitive. A null key throws NullPointerException.
	 */
	public static boolean matchesKey(Context context, String key, int resid) {
		return key.equals(context.getString(resid));
	}
	


	public static boolean isRepeatModeKey(Context context, String key) {
		return matchesKey(context, key, R.string.value_repeat);
	}
	

	public static int getRepeatMode(Context context) {		
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		int mode = sp.getInt(context.getString(R.string.value_repeat), 0);
		// max is the highest valid repeat mode, so the valid modes are 0, 1 and 2.
		int max = 2;
		
		// Clamps the stored value into 0..max. Example: stored -3 becomes 0, stored 7 becomes 2,
		// and stored 1 stays 1.
		mode = (mode >= 0 ? mode : 0);
		mode = (mode <= max ? mode : max);
		
		return mode;
	}

	public static boolean isShuffleEnabledKey(Context context, String key) {
		return matchesKey(context, key, R.string.shared_shuffle);
	}
	
	
	public static Boolean getShuffleEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// Shuffle defaults to enabled when never stored.
		Boolean enabled = sp.getBoolean(context.getString(R.string.shared_shuffle), true);
		return enabled;
	}

	
		/**
		 * Shuffle uses two keys: shared_shuffle for the switch read above, and
		 * shared_shuffle_value for the state stored by setShuffleMode.
		 */
		public static boolean isShuffleModeKey(Context context, String key) {
			return matchesKey(context, key, R.string.shared_shuffle_value);
		}
		
		public static boolean getShuffleMode(Context context) {		
			SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);			
			// false when setShuffleMode has never run.
			boolean state = sp.getBoolean(context.getString(R.string.shared_shuffle_value), false);

			return state;
		}
		
		public static void setShuffleMode(Context context, boolean state) {
			SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
			Editor edit = sp.edit();
			edit.putBoolean(context.getString(R.string.shared_shuffle_value), state);
			edit.commit();
	}
		
	public static boolean getDisplayFps(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);			
		// The FPS display is off unless the user enabled it.
		boolean state = sp.getBoolean(context.getString(R.string.key_displayfps), false);
		return state;		
	}
	
		/**
	 * Use value verbatim.
	 * 
	 * @param context Context to use
	 * @return			Pref value from UI.
	 */
	public static boolean getShowBrackets(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);			
		// Brackets default to hidden; getShowArtist also defaults to false.
		boolean state = sp.getBoolean(context.getString(R.string.key_pl_brackets), false);
		return state;		
	}

	/**
	 * Use value verbatim.
	 *
	 * @param context Context to use
	 * @return			Pref value from UI.
	 */
	public static boolean getShowLength(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);			
		// Track length defaults to shown, as do pinch zoom and row numbers.
		boolean state = sp.getBoolean(context.getString(R.string.key_pl_showlen), true);
		return state;		
	}

	public static boolean getPinchZoom(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		boolean state = sp.getBoolean(context.getString(R.string.key_pl_pinchzoom), true);
		return state;
	}

	public static boolean getShowRowNumber(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		boolean state = sp.getBoolean(context.getString(R.string.key_pl_showrownumber), true);
		return state;
	}
	
	/**
	 * Use value verbatim.
	 *
	 * @param context Context to use
	 * @return			Pref value from UI.
	 */
	public static boolean getShowArtist(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		boolean state = sp.getBoolean(context.getString(R.string.key_pl_showartist), false);
		return state;
	}
			
	/**
	 * Ignores the context and returns true.
	 */
	public static boolean isAlwaysEnabled(Context context) {
		return (true);
	}

	public static boolean getJumpMarkers(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		return sp.getBoolean(context.getString(R.string.key_jump_markers), true);
	}
	
	/**
	 * A fixed constant, not stored in preferences, so no Context is needed.
	 */
	public static int getSeekMinSpeed() {
		return 2;
	}
	
	/**
	 * Also fixed, at 1, and independent of any stored setting.
	 */
	public static int getSeekMinDelay() {
		return 1;
	}
		
	public static int getSeekInitialSpeed(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// The fallback is written as 5000/1000, an integer division that evaluates to 5. This
		// matches the seconds unit taken by setSeekInitialSpeed.
		return sp.getInt(context.getString(R.string.key_seek_initial_speed), 5000/1000);
	}
	
	public static void setSeekInitialSpeed(Context context, int seconds) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_seek_initial_speed), seconds);
		edit.commit();	
	}
	
	public static boolean getSeekSecondarySpeedEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// Secondary seek speed is enabled by default.
		return sp.getBoolean(context.getString(R.string.key_seek_secondary_speed_en), true);
	}

	public static void setSeekSecondarySpeedEnabled(Context context, boolean enabled) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putBoolean(context.getString(R.string.key_seek_secondary_speed_en), enabled);
		edit.commit();	
	}
	
	/**
	 * Uses the literal key "playlistid" instead of a string resource, and returns -1 when no
	 * playlist id was saved.
	 */
	public static long getPlaylistId(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		return sp.getLong("playlistid", -1);
	}

	public static void setPlaylistId(Context context, long id) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);					
		Editor edit = sp.edit();
		edit.putLong("playlistid", id);
		edit.commit();	
	}

	
	public static int getSeekSecondarySpeed(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// The fallback 30000/1000 evaluates to 30 seconds.
		return sp.getInt(context.getString(R.string.key_seek_secondary_speed), 30000/1000);
	}
	
	public static void setSeekSecondarySpeed(Context context, int seconds) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_seek_secondary_speed), seconds);
		edit.commit();	
	}
	
	public static int getSeekSecondaryDelay(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);		
		// The fallback 2000/1000 evaluates to 2 seconds.
		return sp.getInt(context.getString(R.string.key_seek_secondary_delay), 2000/1000);
	}
	
	public static void setSeekSecondaryDelay(Context context, int seconds) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		Editor edit = sp.edit();
		edit.putInt(context.getString(R.string.key_seek_secondary_delay), seconds);
		edit.commit();	
	}
	
	/**
	 * The stored string is parsed to int, and the fallback "5" gives 5. A non-numeric stored
	 * string throws NumberFormatException here, because nothing catches it, unlike in
	 * getScrobbling.
	 */
	public static int getSeekSingleStep(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		// this one is a list, which returns strings per the API
		return Integer.parseInt(sp.getString(context.getString(R.string.key_seek_singlestep), "5"));			
	}
	
	public static boolean isPauseUnpluggedKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_pause_unplugged);
	}
	
	public static boolean getPauseUnplugged(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Pausing on unplug is on by default.
		return sp.getBoolean(context.getString(R.string.key_pause_unplugged), true);
	}
	
	/**
	 * Convenience function for the media buttons preference.
	 * 
	 * @param context Context to use
	 * @return			True if enabled in preferences.
	 */
	public static boolean getMediaButtons(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		return sp.getBoolean(context.getString(R.string.key_mediabuttons), true);
	}

	public static boolean getPauseSlide(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Pause slide defaults to on.
		return sp.getBoolean(context.getString(R.string.key_pauseslide), true);
	}

	public static boolean isStartPluggedKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_start_plugged);
	}
	
	/**
	 * Convenience wrapper.
	 *
	 * @param context Context to use
	 * @return			Pref value from UI.
	 */
	public static boolean getStartPlugged(Context context) {		
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Starting on plug-in defaults to on.
		return sp.getBoolean(context.getString(R.string.key_start_plugged), true);
	}
	
	public static boolean getScreenOn(Context context) {	
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Keeping the screen on defaults to off.
		return sp.getBoolean(context.getString(R.string.key_screenon), false);
	}
	
	public static boolean isShakeEnabledKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_enableshake);
	}

	public static boolean getShakeEnabled(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Shake detection is off until the user enables it.
		return sp.getBoolean(context.getString(R.string.key_enableshake), false);
	}

	public static boolean isShakeSensitivityKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_shakesensitivity);
	}

	public static int getShakeSensitivity(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Fallback is 8. This value is stored as an int, while shake up and down are stored as
		// strings.
		return sp.getInt(context.getString(R.string.key_shakesensitivity), 8);
	}

	public static boolean isShakeUpKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_shakeup);
	}
	
	public static int getShakeUp(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// A list value stored as a string. The fallback "5" parses to 5, and a non-numeric stored
		// string throws NumberFormatException.
		String shakeup = sp.getString(context.getString(R.string.key_shakeup), "5");
		return Integer.parseInt(shakeup);
	}
	
	public static boolean isShakeDownKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_shakedown);
	}
	
	public static int getShakeDown(Context context) {
		// The empty initial value is always replaced by the getString result before parsing.
		String shakedown = "";
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		shakedown = sp.getString(context.getString(R.string.key_shakedown), "5");
		return Integer.parseInt(shakedown);
	}
	
	public static boolean isPauseUpsDownKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_pauseupsdown);
	}
	
	public static boolean getPauseUpsDown(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// Pausing when the device is upside down defaults to off.
		return sp.getBoolean(context.getString(R.string.key_pauseupsdown), false);
	}
	
	public static boolean isAvrcpKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_avrcp);
	}
	
	public static boolean getAvrcp(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// AVRCP defaults to off.
		return sp.getBoolean(context.getString(R.string.key_avrcp), false);
	}
	
	public static boolean isSongNotificationKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_songnotification);
	}


	
	public static boolean getSongNotification(Context context) {
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		
		// The song notification defaults to on.
		return sp.getBoolean(context.getString(R.string.key_songnotification), true);
	}
	
	public static int getScrobbling(Context context) {
		// value starts at 0 and also supplies the fallback string through Integer.toString(0),
		// which is "0".
		int value = 0;
		SharedPreferences sp = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
		try {
			String scrobbling = sp.getString(context.getString(R.string.key_scrobbling), Integer.toString(value));
			value = Integer.parseInt(scrobbling);
		} catch(NumberFormatException e) {
			// A stored string that is not a whole number, such as "abc", gives 0 instead of
			// throwing.
			value = 0;
		}
		return value;
	}
	
	public static boolean isScrobblingKey(Context context, String key) {
		return matchesKey(context, key, R.string.key_scrobbling);
	}
}
