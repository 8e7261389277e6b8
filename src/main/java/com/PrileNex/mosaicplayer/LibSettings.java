/*
 * Preference screen and static accessors for the library view's settings, all kept in the default
 * SharedPreferences. onCreate sets an OK result first, then loads lib_settings directly before
 * Honeycomb or shows a SettingsFragment on later versions. The matchesX helpers compare a changed
 * preference key with the key string resource; the getters read values with fixed defaults.
 * Per-folder volume and sort settings use keys built from a prefix ("vm", "sm", "sr") plus the
 * folder string. Integer choices are stored as strings and parsed, falling back to 1 when parsing
 * fails.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import java.lang.reflect.Method;

public class LibSettings extends PreferenceActivity
{
	protected Method primaryMethod=null;
	protected Method secondaryMethod=null;

	private static final String logTag=(LibSettings.class).getSimpleName();

	/**
	 * Simple helper method
	 * @param context the context to use to access string resource
	 * @param key the preference key to compare
	 * @param resourceId proposed key
	 * @return true if the keys match
	 */
	public static boolean matchesStringRes(
			Context context,String key,int resourceId)
	{
		// The key is looked up from resources on every call, so comparisons follow the current
		// resource value.
		String pk=context.getString(resourceId);
		return(key.equals(pk));
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle state)
	{
		Log.d(logTag,"onCreate()");

		super.onCreate(state);
		// RESULT_OK is set before the screen can be left, since finish() hands on the result
		// already set; the caller gets it however the screen is left.
		setResult(RESULT_OK,new Intent());

		// Before Honeycomb the XML is inflated into this activity directly; later versions host
		// the preferences in a fragment that replaces the content view.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
		{
			addPreferencesFromResource(R.xml.lib_settings);
		}
		else
		{
			getFragmentManager().beginTransaction()
					.replace(android.R.id.content,new SettingsFragment())
					.commit();
		}
	}//protected void onCreate(Bundle state)

	@Override
	public void onPause()
	{
		Log.d(logTag,"onPause()");
		super.onPause();
	}

	/**
	 * List preferences store strings, so the value is parsed: a stored "3" gives 3. A missing
	 * value uses the default "1", and non-numeric text also gives 1.
	 */
	public static int getLibAnimation(Context context)
	{
		try
		{
			return(Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(
					context).getString(context.getString(
							R.string.key_libanimation),
							Integer.toString(1))));
		}catch(NumberFormatException e){}
		return(1);
	}

	public static boolean matchesDuplicates(Context context,String param)
	{
		return(matchesStringRes(context,param,R.string.key_duplicates));
	}

	/**
	 * Defaults to true when the user has never set it.
	 */
	public static boolean isDuplicatesEnabled(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.key_duplicates),true));
	}

	public static boolean matchesWifiOnly(Context context,String param)
	{
		return(matchesStringRes(context,param,R.string.key_libdlwifionly));
	}

	public static boolean isWifiOnlyDownload(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.key_libdlwifionly),true));
	}

	public static boolean matchesAwFile(Context context,String param)
	{
		return(matchesStringRes(context,param,R.string.key_libawfile));
	}

	public static boolean isAwFileEnabled(Context context)
	{
		// Unlike most switches here, this one defaults to false.
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.key_libawfile),false));
	}

	public static boolean isBackgroundArtistEnabled(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(
						R.string.key_libbackgroundartist),true));
	}

	public static boolean isBackgroundAlbumEnabled(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(
						R.string.key_libbackgroundalbum),true));
	}

	public static int getBackContrast(Context context)
	{
		// The stored value is clamped to [min, max]: 5 becomes 0, -25 becomes -19, and a missing
		// value gives -8.
		final int max=0,min=-19;//value is clamped to [min,max]
		int ret=PreferenceManager.getDefaultSharedPreferences(context)
				.getInt(context.getString(R.string.key_libbackcontrast),-8);
		if(ret>max)
			ret=max;
		if(ret<min)
			ret=min;
		return(ret);
	}

	public static boolean matchesIconDraw(Context context,String param)
	{
		return(matchesStringRes(context,param,R.string.key_libicondraw));
	}

	/**
	 * Parsed like getLibAnimation: missing or non-numeric values give 1.
	 */
	public static int getIconDrawMode(Context context)
	{
		try
		{
			return(Integer.parseInt(
				PreferenceManager.getDefaultSharedPreferences(
					context).getString(context.getString(
							R.string.key_libicondraw),Integer.toString(
		1))));
		}catch(NumberFormatException e){}
		return(1);
	}

	/**
	 * The key is "vm" plus the folder string, e.g. folder "/music" gives "vm/music". commit writes
	 * synchronously.
	 */
	public static void setVolumeMode(Context context,String folder,int mode)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putInt("vm"+folder,mode).commit();
	}

	/**
	 * Folders without a stored value get mode 1.
	 */
	public static int getVolumeMode(Context context,String folder)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
			.getInt("vm"+folder,1));
	}

	public static void setSortMode(Context context,String folder,int mode)
	{
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putInt("sm"+folder,mode).commit();
	}

	/**
	 * Folders without a stored value get sort mode 2.
	 */
	public static int getSortMode(Context context,String folder)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"sm"+folder,2));
	}

	public static void setSortReversed(Context context,String folder,
			boolean value)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().
			putBoolean("sr"+folder,value).commit();
	}

	/**
	 * The reverse sort flag defaults to false under the "sr" prefix.
	 */
	public static boolean isSortReversed(Context context,String folder)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"sr"+folder,false));
	}

	public static boolean isSearchVisible(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(
				context.getString(R.string.key_libsearchvisible),true));
	}

	/**
	 * Written synchronously with commit; isSearchVisible reads it back and defaults to true.
	 */
	public static void setSearchVisible(Context context,boolean toggle)
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().
				putBoolean(context.getString(
						R.string.key_libsearchvisible),toggle).commit();
	}

	public static boolean isBackKeyLevelUp(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.key_libback_key_levelup),false));
	}

	public static boolean isScrollHeaderEnabled(Context context)
	{
		return(PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(context.getString(R.string.key_lib_scrollheader),true));
	}
}
