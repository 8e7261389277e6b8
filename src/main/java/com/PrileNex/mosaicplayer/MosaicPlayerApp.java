/*
 * Application subclass that keeps a static reference to itself, reads the package version name at
 * startup, and asks the controller to clear artwork when the system reports low memory.
 */
package com.PrileNex.mosaicplayer;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

public class MosaicPlayerApp extends Application {
	private static MosaicPlayerApp instance;
	public static String versionName;
	private static final String TAG = MosaicPlayerApp.class.getSimpleName();
	private boolean configChanged = false;

	/**
	 * Null until onCreate runs.
	 */
	public static MosaicPlayerApp getInstance() {
		return instance;
	}

	public static void logMemoryUsage() {
		// The logged value is heap in use: total minus free memory, divided by 1024 to give KB.
		Log.d("PLAYER", "Max memory available : "
				+ Long.toString((Runtime.getRuntime().totalMemory() - Runtime
						.getRuntime().freeMemory()) / 1024L) + "KB");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("PLAYER", "onCreate( )");
		instance = this;
		// Stays empty if the package lookup throws.
		versionName = "";

		try {
			PackageInfo packageInfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	public boolean isMediaStoreAvailable() {
		return true;
	}

	@Override
	public void onLowMemory() {
		// Does nothing when no controller is returned.
		AppController playerManager = AppController.peekInstance();

		if (playerManager != null) {
			playerManager.clearArtwork();
		}
	}

	public float dpToPx(int value) {
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// For example, 16 at density 2.0 gives 32.0.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.d(TAG, "OnConfigChanged");
		this.configChanged = true;
	}
}
