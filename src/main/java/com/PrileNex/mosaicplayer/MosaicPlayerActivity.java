/*
 * Runs the player screen: a PlayerBackground holding PlayerView pages, one per playlist plus an
 * empty page whose playlist id is -1, and a PlayerBar below them. onCreate builds the views and a
 * loading dialog that cannot be cancelled, unless the media store is reported unavailable; then
 * only an alert is shown, and the unavailable flag makes later lifecycle methods skip view work.
 * onStart runs setupPlayers, which either starts a PlaylistLoaderThread or matches the existing
 * pages against the library's playlist ids. onResume registers the message receiver and posts
 * updateTask, and onPause undoes both, stops the loader and pauses playback.
 */
package com.PrileNex.mosaicplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.PrileNex.mosaicplayer.display.PlaylistChangeListener;
import com.PrileNex.mosaicplayer.display.PlayerBackground;
import com.PrileNex.mosaicplayer.lyrics.LyricsListener;
import com.PrileNex.mosaicplayer.lyrics.LyricsManager;

import java.util.ArrayList;

public class MosaicPlayerActivity extends Activity {
	static final String TAG = MosaicPlayerActivity.class.getSimpleName();
	PlayerBackground playerBackground;
	public PlayerBar playerBar;
	public Handler handler;
	public SongInfo playlistState;
	ProgressDialog loadingDialog;
	protected LyricsManager lyricsManager;
	protected AppController playerManager;
	/**
	 * Started by setupPlayers only when the background has no pages. onPause interrupts it and
	 * drops the reference, and setupPlayers interrupts any earlier loader before starting a new
	 * one.
	 */
	private PlaylistLoaderThread setupThread;
	public ArrayList playlists = new ArrayList();
	PlayerView currentView;
	boolean debug = false;
	/**
	 * Set in onCreate when the media store is unavailable. In that case no views or loading dialog
	 * exist, so the lifecycle methods skip each step that touches them.
	 */
	private boolean unavailable = false;
	private boolean initialized = false;
	/**
	 * True from onStart until onPause.
	 */
	boolean visible = false;

	/**
	 * Helper objects holding this activity, made once per instance. The change listener goes to
	 * the background view, updateTask to the handler, the receiver to the message bus and the
	 * lyrics listener to the LyricsManager.
	 */
	PlaylistChangeListener playlistChangeListener = new ActivityPlayerViewListener(
			this);
	Runnable refreshTask = new NoOpRunnable(this);
	Runnable updateTask = new ProgressUpdater(this);
	MessageReceiver messageListener = new PlayerMessageReceiver(this);
	private LyricsListener lyricsListener = new ActivityPlaylistObserver(this);

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by closing the activities above
	 * it. Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse one PendingIntent.
	 */
	public static PendingIntent createRestartIntent(Context context) {
		Intent newIntent = new Intent(context, MosaicPlayerActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0,
				newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onBackPressed() {
		finish();
		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two handled items; other items return false so other handlers may
		// take them.
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.settings:
			Intent intent = new Intent(this, PlayerSettings.class);
			startActivity(intent);
			break;
		case R.id.exit:
			// The activity is not finished here, so onDestroy does not run.
			moveTaskToBack(true);
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "OnDestroy");
		// lyricsManager and playerManager are created in onCreate before the availability check,
		// so they exist here in both cases. playerBackground is only set when the store is
		// available, hence its null check.
		lyricsManager.cancel();
		playerManager.release(this);
		playerManager = null;
		if (playerBackground != null) {
			playerBackground.recycleBitmaps();
		}

		if (debug)
			Log.d(TAG, "OnDestroy()");
		// Runs after the bitmaps are recycled; the runtime treats the request only as a hint.
		System.gc();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created on the main thread, so tasks posted to it run there. It is shared with the
		// lyrics manager and the background view.
		handler = new Handler();
		lyricsManager = new LyricsManager(handler, this.lyricsListener);
		playerManager = AppController.getInstance(this);

		if (debug) {
			Log.d(TAG, "OnCreate()");
		}

		if (!MosaicPlayerApp.getInstance().isMediaStoreAvailable()) {
			unavailable = true;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("MosaicPlayer");
			builder.setMessage("Android mediastore is not available."
					+ "Please try again later.");
			builder.setPositiveButton("OK", new FinishOnClickListener(this));
			builder.create().show();
		} else {
			// Must come before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);

			// Dismissed in onPause on every pause, whether loading finished or not.
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			loadingDialog.setTitle("Loading...");
			loadingDialog.setMessage("Setting up playlists, please wait...");
			loadingDialog.setCancelable(false);
			loadingDialog.setIndeterminate(false);
			loadingDialog.show();
			setContentView(R.layout.main);
			this.playlistState = null;
			playerBackground = (PlayerBackground) findViewById(R.id.PlayerBackground);
			playerBackground.setHandler(handler);
			playerBackground
					.setOnPlaylistChangeListener(this.playlistChangeListener);
			playerBar = (PlayerBar) findViewById(R.id.playerBar);
			// The bar is handed to the background before its buttons are created.
			playerBackground.setPlayerBar(playerBar);
			playerBar.createButtons();

			MosaicPlayerApp.logMemoryUsage();
		}
	}

	@Override
	public void onStart() {
		if (debug)
			Log.d(TAG, "onStart()");
		super.onStart();
		visible = true;
		// initialized is cleared just before it is tested, so setupPlayers runs on every start.
		// currentView is set again later through setCurrentView.
		initialized = false;

		if (unavailable) {
		} else {
			currentView = null;

			if (!initialized) {
				initialized = true;
				setupPlayers();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onStop() {
		if (debug)
			Log.d(TAG, "onStop()");
		super.onStop();

		if (unavailable) {
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;

		// Setup stops when the activity leaves the foreground. The next onStart starts a new
		// loader if the background still has no pages.
		if (setupThread != null) {
			setupThread.interrupt();
			setupThread = null;
		}

		// A null token removes every pending callback and message, including updateTask posted in
		// onResume.
		handler.removeCallbacksAndMessages(null);
		// These three steps also run when the store is unavailable.
		playerManager.getPlayer().pauseCurrent();
		MessageBus.getInstance(this).unregisterReceiver(messageListener);

		if (debug) {
			Log.d(TAG, "onPause()");
		}

		if (unavailable) {
		} else {
			if (isFinishing() && debug) {
				Log.d(TAG, "onPause(finishing)");
			}

			loadingDialog.dismiss();
			playerBackground.cancelPendingCallbacks();
			playerManager.setForeground(false);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (unavailable) {
		} else {
			playerManager.setForeground(true);
			// All nine message ids go to the same receiver, which onPause removes with a single
			// unregister call.
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_PLAYCONTROL, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_TRACKSELECTED, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_CUECHANGED, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_PLAYPOSITIONCHANGED, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_REPEATCHANGED, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_SHUFFLECHANGED, messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_TIMEDISPLAYCHANGED, messageListener);
			MessageBus.getInstance(this).registerReceiver(R.integer.MSG_ICHK,
					messageListener);
			MessageBus.getInstance(this).registerReceiver(
					R.integer.MSG_SLEEPTIMER, messageListener);
			playerBar.syncProgress();
			playerBar.updatePlayPause();
			// Removing before posting keeps at most one copy of updateTask queued.
			handler.removeCallbacks(updateTask);
			handler.post(updateTask);
			// The setting is read on each resume, so a change made in PlayerSettings takes effect
			// on return.
			if (PlayerSettings.getScreenOn(this)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			playerManager.setForeground(true);
			showPurchaseDialog();
		}
	}

	/**
	 * Returns at the first page whose playlist id is -1; only when none has it is a new empty page
	 * appended. Example: pages with ids 5 and 9 get a third page with id -1.
	 */
	public void ensureEmptyPlayerView() {
		int playerViewCount = playerBackground.getPlayerViewCount();

		for (int i = 0; i < playerViewCount; i++) {
			PlayerView playerView = playerBackground.getPlayerView(i);

			if (playerView.getPlayListID() == -1L) {
				return;
			}
		}

		PlayerView playerView = new PlayerView(this);
		playerView.loadPlaylist(-1L);
		playerBackground.addPlayerView(playerView);
	}

	/**
	 * Display settings are applied before either branch, and refreshPlayerViews runs after both.
	 */
	private void setupPlayers() {
		playerBackground.setDisplayFPS(PlayerSettings.getDisplayFps(this));
		playerBar.setMarkerFlags(PlayerSettings.isAlwaysEnabled(this), PlayerSettings.getJumpMarkers(this));
		playerBar.loadSettings();

		if (playerBackground.getPlayerViewCount() == 0) {
			if (setupThread != null) {
				setupThread.interrupt();
			}

			setupThread = new PlaylistLoaderThread(this);
			setupThread.start();
		} else {
			ensureEmptyPlayerView();

			// The ids are read once; every page is checked against this snapshot.
			long[] ids = playerManager.getMosaicLibrary().getPlaylistIds();
			long currentPlaylistId = playerManager.getMosaicLibrary().getCurrentPlaylist().id;
			int playerViewCount = playerBackground.getPlayerViewCount();
			PlayerView currentPlayerView = null;

			// Remove views whose playlist no longer exists and refresh the rest
			while (playerViewCount > 0) {
				PlayerView playerView = playerBackground
						.getPlayerView(playerViewCount - 1);

				// The first page found from the end that shows the current playlist is kept.
				if (currentPlayerView == null
						&& playerView.getPlayListID() == currentPlaylistId) {
					currentPlayerView = playerView;
				}

				boolean found = false;
				int i = 0;
				int length = ids.length;

				while (i < length) {
					long id = ids[i];

					if (id == playerView.getPlayListID()) {
						found = true;
						break;
					}

					i++;
				}

				if (!found) {
					playerBackground.removePlayerView(playerView);
				}

				playerView.updatePlaylistName();
				playerView.updateHeaderState();
				playerViewCount--;
			}

			// No view may show the current playlist yet; then the pages stay as they are.
			if (currentPlayerView != null) {
				currentPlayerView.reloadPlaylist();
				playerBackground.activatePlayerById(currentPlayerView
						.getPlayListID());
			}
		}

		playerBackground.refreshPlayerViews();
	}

	public void setCurrentView(PlayerView playerView) {
		currentView = playerView;
		// A play position of -1 hides the progress (alpha 0); any other value shows it fully
		// (255).
		int alpha = playerView.getPlayPosition() == -1.0F ? 0 : 255;
		this.playerBar.setProgressAlpha(alpha);
	}

	public PlayerView getCurrentView() {
		return this.currentView;
	}

	/**
	 * Called after a page's playlist got songs from its menu. A playlist made from the empty page
	 * needs a new empty page, and the bar follows the current song.
	 */
	void onPlaylistReloaded() {
		ensureEmptyPlayerView();
		playerBar.syncProgress();
	}

	final void showPurchaseDialog() {
		// A status of 0 means nothing is pending and no dialog is shown.
		int status = playerManager.takePendingUpdates();

		if (status != 0) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);

			if (status == 7) {
				dialog.setTitle("Information!")
						.setMessage(
								"Product was already purchased.\n"
										+ "This happened because the app could not connect to google playstore at startup.");
			} else if (status == 1) {
				dialog.setMessage("Thank you for purchasing Mosaic Player!")
						.setTitle("Purchase successful");
			}

			dialog.setCancelable(true);
			dialog.setPositiveButton("OK", null);
			dialog.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A result of 0 passes the result to the superclass; 1 invalidates the current page's
		// artwork; any other value is dropped.
		int requestType = ImageBrowserActivity.handleActivityResult(this,
				requestCode, resultCode, data);

		switch (requestType) {
		case 0:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		case 1:
			if (currentView != null) {
				currentView.invalidateArtwork();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning true lets the inflated menu be shown.
		getMenuInflater().inflate(R.menu.menu_pv, menu);
		return true;
	}
}
