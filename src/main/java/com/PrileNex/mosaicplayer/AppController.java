/*
 * Builds the player's shared parts once per process, in a fixed order: database, artwork provider
 * with its placeholder drawables, effects, shake detector, preferences, playback queue, sleep
 * timer and headset receivers. It hands the same objects to every caller. getInstance creates the
 * controller lazily and records each caller in holders, and release removes one. The last release
 * clears the static instance and shuts down the scan receiver, headset receivers, timer dialog,
 * shake listening and artwork loading. It also follows the media scanner and keeps a few flags
 * that screens and the service set.
 */
package com.PrileNex.mosaicplayer;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.PrileNex.artworkprovider.ArtworkProvider;
import com.PrileNex.mosaicplayer.playback.PlaybackQueue;

import java.util.ArrayList;

/**
 * Process-wide hub that creates the player's parts once and hands them out. Each activity, service
 * or view that calls getInstance is a holder; the last release shuts the parts down.
 */
public class AppController {
	private static AppController instance;

	private final Context context;
	/**
	 * Compared with equals, so a caller that calls getInstance twice is counted once and needs
	 * only one release.
	 */
	private final ArrayList<Object> holders = new ArrayList<Object>();
	private final PlayerDatabase database;
	private final ArtworkProvider artworkProvider;
	private final EqualizerManager equalizer;
	private final ShakeDetector shakeDetector;
	private final PlayerPreferences preferences;
	private final PlaybackQueue queue;
	private final SleepTimer sleepTimer;
	private final HeadsetReceiverManager headsetReceivers;
	private boolean foreground;
	private boolean background;
	private boolean scanning;

	/** Follows the media scanner and tells the library when it starts or ends. */
	private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// STARTED sets the flag, and FINISHED, the only other action the filter admits, clears
			// it. The same message is sent for both, so listeners read isMediaScanning to tell
			// them apart.
			scanning = Intent.ACTION_MEDIA_SCANNER_STARTED.equals(intent.getAction());
			MessageBus.getInstance(c).sendMessage(R.integer.MSG_MEDIASTORESCANNING);
		}
	};

	private AppController(Context ctx) {
		// Holds the application context rather than the caller's, so the controller and its
		// receiver registration are not tied to one activity.
		context = ctx.getApplicationContext();
		database = new PlayerDatabase(context);
		artworkProvider = new ArtworkProvider(context);
		artworkProvider.setPlaceholders(R.drawable.artistnobg, R.drawable.albumnobg, R.drawable.songnobg,
				R.drawable.aw_loading, R.drawable.aw_downloading, R.drawable.aw_error);
		equalizer = new EqualizerManager(this);
		shakeDetector = new ShakeDetector(this);
		preferences = new PlayerPreferences(this);
		queue = new PlaybackQueue(this);
		preferences.onPreferencesChanged(null);
		queue.start();
		sleepTimer = new SleepTimer(this);
		headsetReceivers = new HeadsetReceiverManager(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner broadcasts carry a file: URI, and an IntentFilter without a data scheme does
		// not match intents that have data.
		filter.addDataScheme("file");
		context.registerReceiver(scanReceiver, filter);
	}

	/** Creates the controller on first use and counts the caller as a holder. */
	public static synchronized AppController getInstance(Context ctx) {
		if (instance == null) {
			instance = new AppController(ctx);
		}
		if (!instance.holders.contains(ctx)) {
			instance.holders.add(ctx);
		}
		return instance;
	}

	/** The controller if one exists, without creating it. */
	public static synchronized AppController peekInstance() {
		return instance;
	}

	/** Drops a holder; when none is left the parts are shut down and the controller forgotten. */
	public void release(Object holder) {
		synchronized (AppController.class) {
			holders.remove(holder);
			// A controller that is no longer the stored instance also returns here, so a stale one
			// is never shut down a second time.
			if (!holders.isEmpty() || instance != this) {
				return;
			}
			instance = null;
		}
		// The shutdown runs outside the lock. A getInstance call arriving now builds a fresh
		// controller, which registers its own receiver.
		context.unregisterReceiver(scanReceiver);
		headsetReceivers.release();
		sleepTimer.dismissDialog();
		shakeDetector.stopListening();
		artworkProvider.shutdown();
	}

	public Context getContext() {
		return context;
	}

	/**
	 * getMosaicLibrary, getPlayer and getPlaylist all return the same PlaybackQueue object.
	 */
	public PlaybackQueue getMosaicLibrary() {
		return queue;
	}

	public PlaybackQueue getPlayer() {
		return queue;
	}

	public PlaybackQueue getPlaylist() {
		return queue;
	}

	public PlayerDatabase getDatabase() {
		return database;
	}

	public EqualizerManager getAudioEffects() {
		return equalizer;
	}

	public PlayerPreferences getPreferences() {
		return preferences;
	}

	public ArtworkProvider getArtworkProvider() {
		return artworkProvider;
	}

	public ShakeDetector getShakeDetector() {
		return shakeDetector;
	}

	public SleepTimer getSleepTimer() {
		return sleepTimer;
	}

	public AppWidgetManager getWidgetManager() {
		return AppWidgetManager.getInstance(context);
	}

	/** Set while a player screen is shown. */
	public void setForeground(boolean value) {
		foreground = value;
	}

	public boolean isForeground() {
		return foreground;
	}

	/** Set while the playback service runs. */
	public void setBackground(boolean value) {
		background = value;
	}

	/**
	 * True between a scanner-start and a scanner-finish broadcast, and false before any scan is
	 * seen.
	 */
	public boolean isMediaScanning() {
		return scanning;
	}

	/** The purchase flag stored in the settings; nothing in the app sets it. */
	public boolean isFullVersion() {
		return PlayerSettings.getPurchased(context);
	}

	public boolean isPremium() {
		return isFullVersion();
	}

	/** Purchase updates waiting to be shown: there is no billing client, so none. */
	public int takePendingUpdates() {
		return 0;
	}

	public void clearArtwork() {
		artworkProvider.clearMemoryCache();
	}
}
