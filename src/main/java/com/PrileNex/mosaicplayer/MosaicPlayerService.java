/*
 * Started service that plays audio through an AudioPlayer on a background HandlerThread and takes
 * its commands as intents carrying an int extra. The static helpers build those intents, and
 * onStartCommand sends them to the library, the seek callbacks or handleMediaKey. A
 * stopServiceTask is posted 15 s after creation and pushed back on each command while the service
 * is not in the foreground, and command 100 always pushes it back. Audio focus is tracked in
 * hasAudioFocus by requestAudioFocus and abandonAudioFocus. onDestroy undoes what onCreate set up
 * and restores the saved exception handler.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.PrileNex.mosaicplayer.playback.PlaybackCallback;

@SuppressLint("NewApi")
public class MosaicPlayerService extends Service {
	private static final String TAG = MosaicPlayerService.class.getSimpleName();
	AppController playerManager;
	Handler handler;
	ScrobbleBroadcaster remoteControl;
	NotificationController notificationController;
	AudioPlayer sessionController;
	/**
	 * Saved in onCreate before crashHandler replaces it, and restored in onDestroy.
	 */
	Thread.UncaughtExceptionHandler defaultExceptionHandler;
	private boolean hasAudioFocus = false;
	private boolean debug = true;
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Partial lock: it keeps the CPU running, not the screen. onDestroy releases it only when
	 * foreground is set.
	 */
	PowerManager.WakeLock wakeLock;
	boolean foreground = false;
	private final long stopDelayMs = 800L;
	/**
	 * Cleared whenever audio focus is gained or abandoned.
	 */
	boolean pendingPause = false;
	private HandlerThread playbackThread;
	private SharedPreferences preferences;

	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new PreferenceChangeListener(
			this);
	Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

	AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener(this);
	Runnable stopServiceTask = new StopServiceRunnable(this);
	/**
	 * Set by a first play/pause press and cleared by a second press within 800 ms.
	 */
	boolean mediaKeyPending = false;
	Runnable doubleTapTask = new ClearFlagRunnable(this);

	/**
	 * The command sets both the request code and the data id (command + 32), so each command's
	 * PendingIntent stays separate and FLAG_UPDATE_CURRENT does not overwrite another command's
	 * extras. Example: command 4 gives request code 4 and data id 36.
	 */
	public static PendingIntent createCommandIntent(Context context, int command) {
		Intent startIntent = new Intent(context, MosaicPlayerService.class);
		startIntent.putExtra("com.PrileNex.mosaicplayercmd", command);
		startIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, command + 32));
		return PendingIntent.getService(context, command, startIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * Command 100 pushes the stop task back to 15 s from now.
	 */
	public static void sendKeepAlive(Context context) {
		Intent startIntent = new Intent(context, MosaicPlayerService.class);
		startIntent.putExtra("com.PrileNex.mosaicplayercmd", 100);
		context.startService(startIntent);
	}

	/**
	 * Command 2 is play: PlaybackController sends it when play is asked for while the service is
	 * not running.
	 */
	public static void sendPlay(Context context) {
		Intent startIntent = new Intent(context, MosaicPlayerService.class);
		startIntent.putExtra("com.PrileNex.mosaicplayercmd", 2);
		startIntent.putExtra("internal", true);
		context.startService(startIntent);
	}

	/**
	 * Seek by position and seek by fraction share the "pos" key but with different types.
	 * onStartCommand reads it with the matching getter for commands 6 and 7.
	 */
	public static void sendSeek(Context context, int pos) {
		Intent startIntent = new Intent(context, MosaicPlayerService.class);
		startIntent.putExtra("com.PrileNex.mosaicplayercmd", 6);
		startIntent.putExtra("pos", pos);
		context.startService(startIntent);
	}

	public static void sendSeekFraction(Context context, float pos) {
		Intent startIntent = new Intent(context, MosaicPlayerService.class);
		startIntent.putExtra("com.PrileNex.mosaicplayercmd", 7);
		startIntent.putExtra("pos", pos);
		context.startService(startIntent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	PlaybackCallback playbackSeeker = new PlaybackControlCallbacks(this);

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// An intent that is null or has no extras is ignored, and then the stop timer is not
		// touched.
		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				// A missing command reads as -1, which matches no branch; only the timer step
				// below runs.
				int command = extras.getInt("com.PrileNex.mosaicplayercmd", -1);

				if (command == 10) {
					// Missing key fields read as -1, which matches no case in handleMediaKey.
					this.handleMediaKey(extras.getInt("mediakey", -1), extras.getInt("mediakeyaction", -1));
				} else if (command == 1) {
					this.playerManager.getMosaicLibrary().playPrevious();
				} else if (command == 4) {
					this.playerManager.getMosaicLibrary().playNext();
				} else if (command == 6) {
					int position = intent.getIntExtra("pos", 0);
					this.playbackSeeker.onSeekPosition(position);
				} else if (command == 7) {
					float fraction = intent.getFloatExtra("pos", 0.0f);
					this.playbackSeeker.onSeekFraction(fraction);
				} else if (command == 100) {
					this.handler.removeCallbacks(this.stopServiceTask);
					this.handler.postDelayed(this.stopServiceTask, 15000L);
				} else if (command == 2) {
					this.playerManager.getMosaicLibrary().refreshPlayback();
				} else if (command == 3) {
					this.playerManager.getMosaicLibrary().pause();
				}

				// While not in the foreground, each command with extras pushes stopServiceTask
				// back to 15 s from now.
				if (!this.foreground) {
					this.handler.removeCallbacks(this.stopServiceTask);
					this.handler.postDelayed(this.stopServiceTask, 15000L);
				}
			}
		}

		// With this value the system may recreate the service after killing it, without
		// redelivering the last intent.
		return START_STICKY_COMPATIBILITY;
	}

	/**
	 * A null name re-applies all three settings, as onCreate does; otherwise only the setting
	 * whose key matches is read again. Example: a change to the AVRCP key updates only the
	 * metadata broadcasts.
	 */
	public void applyPreferences(String name) {
		if (name == null
				|| PlayerSettings.isScrobblingKey(this, name)) {
			this.remoteControl.setPlayerType(PlayerSettings.getScrobbling(this));
		}

		if (name == null || PlayerSettings.isAvrcpKey(this, name)) {
			this.remoteControl.setMetaBroadcasts(PlayerSettings.getAvrcp(this));
		}

		if (name == null || PlayerSettings.isSongNotificationKey(this, name)) {
			this.notificationController.setShowTitle(PlayerSettings.getSongNotification(this));
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (this.debug) {
			Log.d(TAG, "onCreate()");
		}

		this.playerManager = AppController.getInstance(this);
		// Cleared again in onDestroy.
		this.playerManager.setBackground(true);
		this.wakeLock = ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "MosaicPlayer");
		// handler below runs on the main thread, not on this one.
		this.playbackThread = new HandlerThread("PlaybackService", Process.THREAD_PRIORITY_BACKGROUND);
		// Started here and quit in onDestroy; the AudioPlayer built below receives this thread.
		this.playbackThread.start();
		this.handler = new Handler();
		this.notificationController = new NotificationController(this, this.playerManager,
				this.handler);
		// Set before the AudioPlayer is built, and set back to null in onDestroy.
		this.playerManager.getMosaicLibrary().setListener(this.playbackSeeker);
		this.sessionController = new AudioPlayer(this, this.playerManager.getMosaicLibrary(),
				this.playbackThread);
		this.sessionController.setFadeVolume(1.0F);
		this.playerManager.getAudioEffects().attachPlayer(this.sessionController);
		this.remoteControl = new ScrobbleBroadcaster(this);
		this.preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.preferences.registerOnSharedPreferenceChangeListener(this.preferenceListener);
		this.applyPreferences(null);
		// The current default must be saved before it is replaced so that onDestroy can restore
		// it.
		this.defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this.crashHandler);
		this.playbackSeeker.onPlay();
		// The first stop timer, started without any command.
		this.handler.postDelayed(this.stopServiceTask, 15000L);
	}

	@Override
	@SuppressLint("NewApi")
	public void onDestroy() {
		if (this.debug) {
			Log.d(TAG, "onDestroy()");
		}

		this.playerManager.setBackground(false);
		this.playerManager.getMosaicLibrary().setListener(null);
		this.playerManager.release(this);
		this.playbackThread.quit();
		PlayerSettings.setPlaylistId(this, playerManager.getMosaicLibrary()
				.getCurrentPlaylist().id);
		this.playerManager.getAudioEffects().release();
		this.preferences.unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
		this.sessionController.stopAndRelease();

		// The wake lock is released and foreground mode left only when foreground is set;
		// stopForeground(true) also removes the notification.
		if (this.foreground) {
			this.wakeLock.release();
			this.foreground = false;
			this.stopForeground(true);
		}

		this.notificationController.cancel();
		// Pending tasks are removed so they cannot run after the service is gone.
		this.handler.removeCallbacks(this.stopServiceTask);
		this.handler.removeCallbacks(this.doubleTapTask);
		Thread.setDefaultUncaughtExceptionHandler(this.defaultExceptionHandler);
		super.onDestroy();
	}

	/**
	 * Focus is requested only when not already held, and the held state is returned. On refusal a
	 * toast is shown and false is returned; on success pendingPause and
	 * MediaButtonReceiver.isProcessingKey are cleared.
	 */
	final boolean requestAudioFocus() {
		if (!this.hasAudioFocus) {
			if (this.playerManager
					.getAudioEffects()
					.getAudioManager()
					.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				this.hasAudioFocus = true;
				this.pendingPause = false;
				MediaButtonReceiver.isProcessingKey = false;
			} else {
				Toast.makeText(this, "Cannot play - audio system is busy.", Toast.LENGTH_LONG).show();
			}
		}

		return this.hasAudioFocus;
	}

	/**
	 * Does nothing unless focus is held; the flags are cleared before focus is given back.
	 */
	final void abandonAudioFocus() {
		if (this.hasAudioFocus) {
			MediaButtonReceiver.isProcessingKey = false;
			this.pendingPause = false;
			this.hasAudioFocus = false;
			this.playerManager.getAudioEffects().getAudioManager().abandonAudioFocus(this.audioFocusListener);
		}
	}

	public void handleMediaKey(int keyCode, int keyAction) {
		switch (keyCode) {
		// Only ACTION_DOWN is acted on, so key-up events are ignored throughout.
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				// A second press within 800 ms skips to the next track
				if (!this.mediaKeyPending) {
					// A first press only arms the flag; doubleTapTask runs after 800 ms unless a
					// second press removes it first.
					this.mediaKeyPending = true;
					this.handler.postDelayed(this.doubleTapTask, 800L);
				} else {
					this.mediaKeyPending = false;
					this.handler.removeCallbacks(this.doubleTapTask);
					this.playerManager.getMosaicLibrary().playNext();
				}
			}
			break;
		// Other key codes are ignored.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				this.playerManager.getMosaicLibrary().playNext();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				this.playerManager.getMosaicLibrary().playPrevious();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PLAY:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				this.playerManager.getMosaicLibrary().refreshPlayback();
			}
			break;
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			if (keyAction == KeyEvent.ACTION_DOWN) {
				this.playerManager.getMosaicLibrary().pause();
			}
			break;
		}
	}
}
