/*
 * Robolectric tests that launch the app from its start, check how the player screen, remote
 * controls, notification and library behave at first, then flip settings on the real settings
 * screens and check each behaviour again. Helpers move activities through the lifecycle order
 * Android uses when one screen covers another: pause the old one, set up the new one, then stop
 * the old one, and the reverse on the way back. The service controller is kept in a field, so each
 * step that may start or command the service passes it to Start.runStartedServices and keeps what
 * comes back. Native graphics mode makes views draw into real bitmaps, whose pixels the library
 * tests read.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

/** Jobs of the player and library settings screens, run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsJobsTest {
	/**
	 * Controller of the started player service, null until the first helper that runs started
	 * services stores one; every later step works on the controller the previous step returned.
	 */
	private ServiceController<MosaicPlayerService> service;

	/**
	 * Runs after every test; the tests read AppController.getInstance and peekInstance, so
	 * singletons left from one test would otherwise be seen by the next.
	 */
	@After
	public void forgetSingletons() throws Exception {
		Start.forgetSingletons();
	}

	private static void idle() {
		// Advances the main looper's clock by 200 ms and runs every task due in that time; helpers
		// call it after each action so posted work and short delays finish before the next
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Adds an album to the start's new playlist, which the app saves and starts playing. */
	private void addAlbum(MosaicPlayerActivity main, int artist, int album) throws Exception {
		// Kind 2 is the value the browsing test finds on an artist's album rows; artistIndex and
		// albumIndex pick the album by position.
		SongInfo entry = new SongInfo();
		entry.kind = 2;
		entry.artistIndex = artist;
		entry.albumIndex = album;
		entry.selected = true;
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		list.add(entry);
		// The test stops here unless addItems reports true; the service is run afterwards so the
		// new playlist starts playing.
		assertTrue(AppController.getInstance(main).getPlayer().addItems(main, list));
		service = Start.runStartedServices(service);
	}

	/** Opens the player settings from the page's settings button; the launcher goes to the back. */
	private static ActivityController<PlayerSettings> openPlayerSettings(ActivityController<MosaicPlayerActivity> launcher) {
		MosaicPlayerActivity main = launcher.get();
		// On the page, the control named nextButton is the one that opens the player settings; the
		// click only records the intent, which the next line takes back.
		main.playerBackground.getPlayerView(0).nextButton.performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// A real screen switch runs in this order: the launcher pauses, setup creates, starts and
		// resumes the settings, and only then is the launcher stopped.
		launcher.pause();
		ActivityController<PlayerSettings> settings = Robolectric.buildActivity(PlayerSettings.class, intent).setup();
		launcher.stop();
		idle();
		return settings;
	}

	/** Back from a settings screen to the launcher. */
	private static void back(ActivityController<? extends Activity> settings, ActivityController<MosaicPlayerActivity> launcher) {
		// The opening order in reverse: the settings pause, the launcher returns through restart,
		// start and resume, and the settings are stopped and destroyed last.
		settings.pause();
		launcher.restart().start().resume();
		settings.stop().destroy();
		idle();
	}

	/** Taps the row of the setting with this title. */
	private static Preference tap(Activity settings, String title) {
		// Settings activities show a PreferenceFragment in the content view; its rows are items of
		// the list with id android.R.id.list, and each item is the Preference itself.
		PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Preference preference = (Preference) list.getItemAtPosition(i);
			// The first row whose title matches exactly is clicked with a null view; a preference
			// without a title would throw here.
			if (title.equals(preference.getTitle().toString())) {
				list.performItemClick(null, i, i);
				idle();
				return preference;
			}
		}
		// If no title matches, the test fails with the name that was looked for.
		throw new AssertionError("no setting " + title);
	}

	/** Taps a list setting and picks an entry of its dialog. */
	private static void choose(Activity settings, String title, String entry) {
		ListPreference preference = (ListPreference) tap(settings, title);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The click position comes from mapping the entry's text to its value and back to an
		// index: an entry at index 1 gives value [1], and findIndexOfValue gives 1 again. An entry
		// that is not in the list gives index -1 and an ArrayIndexOutOfBoundsException.
		dialog.getListView().performItemClick(null, preference.findIndexOfValue(
				preference.getEntryValues()[java.util.Arrays.asList(preference.getEntries()).indexOf(entry)].toString()), 0);
		idle();
		// After the dialog click the preference must show the chosen entry, which shows that the
		// click reached it.
		assertEquals(entry, preference.getEntry());
	}

	/** Taps the player's forward button briefly. */
	private static void tapForward(PlayerBar bar) {
		// Down and up only 50 ms apart, with no idling between them, make a short tap rather than
		// a hold.
		long t = SystemClock.uptimeMillis();
		bar.forwardButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		bar.forwardButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	/** Holds the player's forward button until it seeks once; returns how far that seek went. */
	private static int holdForward(PlayerBar bar, PlaybackQueue queue) throws InterruptedException {
		int from = queue.getPosition();
		long t = SystemClock.uptimeMillis();
		bar.forwardButton.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The finger stays down while this polls in real time, up to 100 times 20 ms (2 s), for
		// the first seek; if the position never moves, the method returns 0.
		for (int i = 0; i < 100 && queue.getPosition() == from; i++) Thread.sleep(20);
		bar.forwardButton.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
		// The finger lifts only after the wait, so the result is the size of one seek step, e.g.
		// 1000 ms with the starting settings.
		return queue.getPosition() - from;
	}

	/** The texts the song list draws for its rows. */
	private static ArrayList<String> rowTexts(VerticalPicker songList) {
		final ArrayList<String> texts = new ArrayList<String>();
		// This Canvas records text instead of drawing it: both String overloads of drawText append
		// what would be painted, in draw order, so each row's texts come out in sequence. Text
		// drawn through other overloads is not captured.
		Canvas canvas = new Canvas(Bitmap.createBitmap(songList.getWidth(), songList.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, int start, int end, float x, float y, Paint paint) {
				texts.add(text.substring(start, end));
			}

			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
			}
		};
		songList.draw(canvas);
		return texts;
	}

	/** Two fingers on the view spread from one spacing to another. */
	private static void pinch(View view, int from, int to) {
		// Both fingers sit on a vertical line through the centre; the first DOWN is placed where
		// pointer 0 of fingers() will be, at cy - from / 2.
		int cx = view.getWidth() / 2, cy = view.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - from / 2, 0));
		// Pointer index 1 is shifted into the action bits, so the event says the second finger
		// went down; with from = 80 the fingers are at cy - 40 and cy + 40.
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from));
		// A single move takes the spacing from one value to the other; 80 to 60 narrows the
		// fingers to cy - 30 and cy + 30.
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, cx, cy, to));
		view.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, cx, cy - to / 2, 0));
		idle();
	}

	/**
	 * Builds a two-pointer event with ids 0 and 1, pointer 0 above the centre and pointer 1 below
	 * it, each half the spacing away; eventTime is t + 10 and precision is 1, with no meta state,
	 * buttons, device, edge flags, source or flags. The division truncates toward zero, so a
	 * spacing of 81 puts both fingers 40 pixels from the centre.
	 */
	private static MotionEvent fingers(long t, int action, int cx, int cy, int spacing) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = cx;
			coords[i].y = cy + (i == 0 ? -spacing : spacing) / 2;
		}
		return MotionEvent.obtain(t, t + 10, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void playerSettingsOnThePlayerScreen() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = startWithAlbum();
		MosaicPlayerActivity main = launcher.get();
		PlaybackQueue queue = AppController.getInstance(main).getPlayer();
		PlayerView page = main.playerBackground.getPlayerView(0);
		// Adding the album started playback; this click pauses it, and the service run lets the
		// pause take effect before the check.
		main.playerBar.playPauseButton.performClick();
		service = Start.runStartedServices(service);
		assertFalse(queue.getPlaybackEvents().isActive());
		// A cue marker at 1:00 in the first song, set as the marker menu does.
		queue.seekToPosition(60000);
		queue.addToCue();
		// The position returns to 0, so the tap below starts before the marker and must land on it
		// at 60000.
		queue.seekToPosition(0);
		idle();

		// As it starts: the screen may turn off, a tap on forward jumps to the marker, a hold
		// seeks 5 x 200 ms a step, rows show number, title and length, and a pinch resizes rows.
		assertFalse(hasFlag(main, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		tapForward(main.playerBar);
		assertEquals(60000, queue.getPosition());
		// From 60000 a hold must move exactly 1000 ms, leaving the position at 61000.
		assertEquals(1000, holdForward(main.playerBar, queue));
		assertEquals(Arrays.asList("3:34", "1. Lanterns Over Water", "3:07", "2. Small Hours"), rowTexts(page.songList));
		pinch(page.songList, 80, 60);
		// The font size left by the first pinch is recorded; once pinch to zoom is off, a second
		// pinch must leave it unchanged.
		int rowHeight = PlayerSettings.getPlaylistFont(main);
		assertTrue(rowHeight > 0);

		ActivityController<PlayerSettings> settings = openPlayerSettings(launcher);
		tap(settings.get(), "Keep screen on");
		tap(settings.get(), "Skip to cue markers");
		choose(settings.get(), "Skip step", "10 seconds");
		tap(settings.get(), "Seek button speed");
		// The speed dialog's bar is moved to progress 8 - 2 and confirmed with its positive
		// button; the later hold expects 1600 ms, which is 8 steps of the 200 ms the earlier
		// comment gives.
		Dialog timing = ShadowDialog.getLatestDialog();
		((SeekBar) timing.findViewById(R.id.ds_initialspeed)).setProgress(8 - 2);
		((AlertDialog) timing).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(settings.get(), "Playlist: row numbers");
		tap(settings.get(), "Playlist: artist");
		tap(settings.get(), "Playlist: brackets");
		tap(settings.get(), "Playlist: pinch to zoom");
		back(settings, launcher);

		assertTrue(hasFlag(main, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		// The position returns to 0, so the tap measures one skip: with cue skipping off it moves
		// by the chosen 10 s step to 10000 instead of jumping to the marker at 60000.
		queue.seekToPosition(0);
		idle();
		tapForward(main.playerBar);
		assertEquals(10000, queue.getPosition());
		assertEquals(1600, holdForward(main.playerBar, queue));
		// With row numbers off and artist and brackets on, each length is drawn in brackets and
		// each title is prefixed with the artist.
		assertEquals(Arrays.asList("(3:34)", "Amber Lane - Lanterns Over Water", "(3:07)", "Amber Lane - Small Hours"),
				rowTexts(page.songList));
		pinch(page.songList, 80, 40);
		// Pinch to zoom is off now, so even the wider change from 80 to 40 must leave the recorded
		// font size.
		assertEquals(rowHeight, PlayerSettings.getPlaylistFont(main));
	}

	/** Puts an album in the start's new playlist, as the library does while the player screen is away. */
	private ActivityController<MosaicPlayerActivity> startWithAlbum() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = Start.launch();
		// The player screen is paused and stopped before the album is added, then brought back, so
		// it resumes onto a playlist the service has already started.
		launcher.pause().stop();
		addAlbum(launcher.get(), 1, 1);
		launcher.restart().start().resume();
		idle();
		return launcher;
	}

	/** A media key pressed on a headset or a Bluetooth remote. */
	private void mediaKey(int code) throws Exception {
		// Only an ACTION_DOWN key event is sent, as an ordered broadcast, the way media buttons
		// are delivered; the service is run afterwards because the receiver may start it.
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(key, null);
		idle();
		service = Start.runStartedServices(service);
	}

	private void headset(boolean plugged) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Plugging in is an ACTION_HEADSET_PLUG broadcast with state 1; unplugging is sent as
		// ACTION_AUDIO_BECOMING_NOISY, not as a plug broadcast with state 0.
		app.sendBroadcast(plugged ? new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1)
				: new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		idle();
		service = Start.runStartedServices(service);
	}

	/** The phone jerked upwards, as its accelerometer reports it. */
	private void shake(SensorManager sensors) throws Exception {
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Two resting readings (y = 0, z = 9.8 for gravity) are followed by y = 12, a sudden
		// upward jolt; the service is run afterwards because a shake may command playback.
		for (float y : new float[] {0, 0, 12}) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, y, 9.8f}).build());
		}
		idle();
		service = Start.runStartedServices(service);
	}

	@Test
	public void playerSettingsForRemoteControl() throws Exception {
		SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
		// The accelerometer is added to the sensor shadow before the app starts; shake() looks it
		// up with getDefaultSensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<MosaicPlayerActivity> launcher = startWithAlbum();
		PlaybackQueue queue = AppController.getInstance(launcher.get()).getPlayer();
		assertEquals("Lanterns Over Water", queue.getCurrentItem().title);

		// As it starts: media keys work, unplugging pauses, plugging in plays, shaking does nothing.
		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("Small Hours", queue.getCurrentItem().title);
		headset(false);
		assertFalse(queue.getPlaybackEvents().isActive());
		headset(true);
		assertTrue(queue.getPlaybackEvents().isActive());
		// With shake control at its starting value, the app's shake detector is not registered as
		// a sensor listener.
		assertFalse(shadowOf(sensors).hasListener(AppController.peekInstance().getShakeDetector()));

		// The settings, from the options menu.
		shadowOf(launcher.get()).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		launcher.pause();
		ActivityController<PlayerSettings> settings = Robolectric.buildActivity(PlayerSettings.class, intent).setup();
		launcher.stop();
		tap(settings.get(), "Media buttons");
		tap(settings.get(), "Pause when headset is unplugged");
		tap(settings.get(), "Play when headset is plugged in");
		tap(settings.get(), "Shake control");
		choose(settings.get(), "Shake up", "Previous song");
		back(settings, launcher);

		mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
		// Media buttons are off now, so the key leaves the second song playing.
		assertEquals("Small Hours", queue.getCurrentItem().title);
		headset(false);
		// Pausing on unplug is off, so playback is still active after the noisy broadcast.
		assertTrue(queue.getPlaybackEvents().isActive());
		// Pausing by hand lets the next check show that playing on plug-in is off as well.
		launcher.get().playerBar.playPauseButton.performClick();
		service = Start.runStartedServices(service);
		headset(true);
		assertFalse(queue.getPlaybackEvents().isActive());
		assertTrue(shadowOf(sensors).hasListener(AppController.peekInstance().getShakeDetector()));
		shake(sensors);
		// Shaking up now means previous song, so playback goes from the second song back to the
		// first.
		assertEquals("Lanterns Over Water", queue.getCurrentItem().title);
	}

	/** The notification's next button, pressed while the app is in the background. */
	private void nextFromNotification() throws Exception {
		// The command intent is sent while the launcher is stopped, and the service is then run to
		// handle it.
		MosaicPlayerService.createCommandIntent(RuntimeEnvironment.getApplication(), 4).send();
		service = Start.runStartedServices(service);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the notification's update delay
	}

	private static CharSequence ticker() {
		NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
		// The notification is looked up by the id R.string.notification_label; its tickerText is
		// null once the ticker setting is off.
		return shadowOf(manager).getNotification(R.string.notification_label).tickerText;
	}

	/** The tracks named in the broadcasts sent with this action. */
	private static ArrayList<String> broadcastTracks(String action) {
		ArrayList<String> tracks = new ArrayList<String>();
		// getBroadcastIntents holds every broadcast of the test so far, so the list is empty only
		// if no broadcast with this action was ever sent.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) tracks.add(intent.getStringExtra("track"));
		}
		return tracks;
	}

	@Test
	public void playerSettingsForNotificationAndScrobbling() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = startWithAlbum();
		// These are the actions of the two broadcasts a song change may send: the one for the
		// Scrobbling choice and the one the Bluetooth AVRCP setting turns on.
		String scrobbleDroid = "net.jjc1138.android.scrobbler.action.MUSIC_STATUS";
		String bluetooth = "com.android.music.metachanged";

		// As it starts: in the background a new song shows in the notification's ticker, and
		// nothing is sent to scrobblers or Bluetooth.
		launcher.pause().stop();
		nextFromNotification();
		// The album has two songs, so the first next moves from the first song to the second, and
		// the ticker reads artist - title.
		assertEquals("Amber Lane - Small Hours", ticker().toString());
		assertTrue(broadcastTracks(scrobbleDroid).isEmpty());
		assertTrue(broadcastTracks(bluetooth).isEmpty());

		launcher.restart().start().resume();
		ActivityController<PlayerSettings> settings = openPlayerSettings(launcher);
		tap(settings.get(), "Song ticker in notification");
		tap(settings.get(), "Bluetooth AVRCP");
		choose(settings.get(), "Scrobbling", "ScrobbleDroid");
		back(settings, launcher);

		launcher.pause().stop();
		nextFromNotification();
		assertNull(ticker());
		// The second next wraps from the last song back to the first; each list holds only that
		// song, because neither broadcast was sent before the settings changed.
		assertEquals(Arrays.asList("Lanterns Over Water"), broadcastTracks(scrobbleDroid));
		assertEquals(Arrays.asList("Lanterns Over Water"), broadcastTracks(bluetooth));
	}

	/** Draws frames while the clock runs, so the library's layout animations play to their end. */
	private static void frames(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Layout animations take their time from the view's drawing time, which View keeps in
		// mAttachInfo.mDrawingTime; it is set to the advanced clock by reflection before each
		// draw.
		java.lang.reflect.Field attachInfo = View.class.getDeclaredField("mAttachInfo");
		attachInfo.setAccessible(true);
		// 30 rounds of 100 ms give animations 3 s of clock. The root must be attached, or
		// attachInfo.get returns null and getClass throws.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Object info = attachInfo.get(root);
			java.lang.reflect.Field time = info.getClass().getDeclaredField("mDrawingTime");
			time.setAccessible(true);
			time.setLong(info, SystemClock.uptimeMillis());
			root.draw(new Canvas(bitmap));
		}
	}

	/** Opens the library from the page's play button; the launcher goes to the back. */
	private static ActivityController<LibraryActivity> openLibrary(ActivityController<MosaicPlayerActivity> launcher) throws Exception {
		// On the page, the playButton is the control that opens the library; the lifecycle order
		// matches openPlayerSettings.
		launcher.get().playerBackground.getPlayerView(0).playButton.performClick();
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		launcher.pause();
		ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
		// The library window gets focus, as it would after a real launch, before the launcher
		// stops.
		library.windowFocusChanged(true);
		launcher.stop();
		frames(library.get());
		return library;
	}

	/** Opens the library settings from the entry of the library's options menu. */
	private static ActivityController<LibSettings> openLibrarySettings(ActivityController<LibraryActivity> library) throws Exception {
		library.get().settingsButton.performClick();
		frames(library.get());
		// The settings button opens a dialog menu, and frames lets it appear; the first GridView
		// in that dialog holds PendingImage items, which are matched by title.
		GridView menu = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if ("Library settings".equals(((PendingImage) menu.getAdapter().getItem(i)).title)) {
				menu.performItemClick(null, i, 0);
			}
		}
		Intent intent = shadowOf(library.get()).getNextStartedActivity();
		library.pause();
		ActivityController<LibSettings> settings = Robolectric.buildActivity(LibSettings.class, intent).setup();
		library.stop();
		idle();
		return settings;
	}

	/** Back from the library settings to the library. */
	private static void backToLibrary(ActivityController<LibSettings> settings, ActivityController<LibraryActivity> library) throws Exception {
		settings.pause();
		library.restart().start().resume();
		settings.stop().destroy();
		// The library is resumed before settle and frames, so whatever it does on resume with the
		// new settings is finished and drawn before the test checks it.
		Start.settle();
		frames(library.get());
	}

	/**
	 * A depth-first, pre-order search that returns the first GridView under the view, or null;
	 * leaf views skip the loop because the instanceof test is in its condition.
	 */
	private static GridView findGrid(View view) {
		if (view instanceof GridView) return (GridView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
			if (grid != null) return grid;
		}
		return null;
	}

	/** The library row whose entry has this name, scrolled into view. */
	private static View row(LibraryActivity library, String name) throws Exception {
		GridView grid = library.gridView;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			SongInfo entry = (SongInfo) grid.getAdapter().getItem(i);
			// Artist rows (kind 1) match on the artist name; every other kind matches on the album
			// name.
			if (name.equals(entry.kind == 1 ? entry.artist : entry.album)) {
				grid.setSelection(i);
				frames(library);
				// After setSelection and frames the row is laid out, and its child index is its
				// adapter position minus the first visible position: position 7 with 5 first
				// visible is child 2.
				return grid.getChildAt(i - grid.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(LibraryActivity library, String name) throws Exception {
		row(library, name).performClick();
	}

	/** Ticks the entry's box and adds it to the playlist; returns the playlist's song count. */
	private static int addToPlaylist(LibraryActivity library, String name) throws Exception {
		// The row's cbSelect box ticks the entry and the tvseladd control adds the ticked entries;
		// frames after each lets the list and the selection bar update.
		row(library, name).findViewById(R.id.cbSelect).performClick();
		frames(library);
		library.findViewById(R.id.tvseladd).performClick();
		frames(library);
		return AppController.getInstance(library).getPlayer().getCurrentPlaylist().songs.size();
	}

	/** The animation the list's entries play when a level opens, or null. */
	private static Animation levelAnimation(LibraryActivity library) {
		// Each entry plays the animation of the grid's layout animation controller; without a
		// controller the result is null.
		return library.gridView.getLayoutAnimation() == null ? null : library.gridView.getLayoutAnimation().getAnimation();
	}

	@Test
	public void librarySettingsForBrowsing() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = Start.launch();
		ActivityController<LibraryActivity> library = openLibrary(launcher);
		LibraryActivity lib = library.get();
		TextView header = (TextView) lib.findViewById(R.id.path);

		// As it starts: the header scrolls, levels open with a flip, an album added twice is in
		// the playlist twice, and Back leaves the library.
		assertEquals(TextUtils.TruncateAt.MARQUEE, header.getEllipsize());
		tapRow(lib, "Amber Lane");
		// With the starting Animation setting, the first animation of the set is a flip.
		assertTrue(((AnimationSet) levelAnimation(lib)).getAnimations().get(0) instanceof FlipAnimation);
		frames(lib);
		assertEquals("Amber Lane", header.getText().toString());
		// The album has two songs and is accepted twice at first, so the count goes from 2 to 4.
		assertEquals(2, addToPlaylist(lib, "Paper Lanterns"));
		assertEquals(4, addToPlaylist(lib, "Paper Lanterns"));
		lib.onBackPressed();
		// At first, Back closes the library instead of going up a level.
		assertTrue(lib.isFinishing());

		library.pause();
		launcher.restart().start().resume();
		library.stop().destroy();
		library = openLibrary(launcher);
		lib = library.get();
		header = (TextView) lib.findViewById(R.id.path);
		// After closing and reopening, the header still shows the artist, so the library opens at
		// the level it was left on.
		assertEquals("Amber Lane", header.getText().toString());
		ActivityController<LibSettings> settings = openLibrarySettings(library);
		choose(settings.get(), "Animation", "Fade");
		tap(settings.get(), "Scroll long header text");
		tap(settings.get(), "Back key goes up one level");
		tap(settings.get(), "Show duplicates");
		backToLibrary(settings, library);

		// Scrolling header text is off now, so the header ends with an ellipsis instead of a
		// marquee.
		assertEquals(TextUtils.TruncateAt.END, header.getEllipsize());
		// With Show duplicates flipped, adding the same album again leaves 4 songs; a different
		// album adds one song, giving 5.
		assertEquals(4, addToPlaylist(lib, "Paper Lanterns"));
		assertEquals(5, addToPlaylist(lib, "Greatest Hits"));
		tapRow(lib, "Paper Lanterns");
		// The Fade choice is a set that holds one AlphaAnimation.
		AnimationSet fade = (AnimationSet) levelAnimation(lib);
		assertEquals(1, fade.getAnimations().size());
		assertTrue(fade.getAnimations().get(0) instanceof AlphaAnimation);
		frames(lib);
		assertEquals(3, ((SongInfo) lib.gridView.getAdapter().getItem(0)).kind); // the album's songs
		// Back now goes up one level: the activity stays open and the list returns to the artist's
		// albums.
		lib.onBackPressed();
		frames(lib);
		assertFalse(lib.isFinishing());
		assertEquals(2, ((SongInfo) lib.gridView.getAdapter().getItem(0)).kind); // the artist's albums
	}

	/** The colour the library's background picture shows in its middle. */
	private static int background(LibraryActivity library) {
		View view = library.findViewById(R.id.avBackground);
		// A new ARGB_8888 bitmap starts with every pixel 0, so a middle pixel of 0 means the
		// background drew nothing there.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
	}

	/** The phone leaves Wi-Fi for mobile data. */
	private static void onMobileData() {
		Application app = RuntimeEnvironment.getApplication();
		// The active network becomes a connected mobile network, and the connectivity broadcast
		// lets listeners see the switch.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	@Test
	public void librarySettingsForPictures() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = Start.launch();
		ActivityController<LibraryActivity> library = openLibrary(launcher);
		LibraryActivity lib = library.get();
		AppController app = AppController.getInstance(lib);

		// As it starts: an artist's level has the artist's picture behind it, tiles may be drawn
		// upscaled, and on mobile data no pictures are downloaded.
		tapRow(lib, "Amber Lane");
		frames(lib);
		assertTrue(background(lib) != 0);
		assertTrue(app.getPreferences().isUpscaleAllowed());
		onMobileData();
		// The header tap goes back up so that another artist's row can be opened; on mobile data
		// with the starting settings, no picture of that album is cached after settling.
		lib.findViewById(R.id.fb_browserheader).performClick();
		frames(lib);
		tapRow(lib, "Northwind Choir");
		frames(lib);
		Start.settle();
		assertNull(app.getArtworkProvider().getCachedPath("Northwind Choir", "Salt & Stone"));

		ActivityController<LibSettings> settings = openLibrarySettings(library);
		tap(settings.get(), "Download artwork on Wi-Fi only");
		tap(settings.get(), "Artist artwork as background");
		choose(settings.get(), "Tile text", "Normal text");
		// The media scan entry is off on this Android (3.0 or later): a tap does nothing.
		Preference scan = tap(settings.get(), "Refresh library");
		assertFalse(scan.isEnabled());
		assertEquals("Not available in Android 3.0 or later", scan.getSummary().toString());
		// Every broadcast sent so far is checked, so the tap must never have sent
		// ACTION_MEDIA_MOUNTED.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse(Intent.ACTION_MEDIA_MOUNTED.equals(sent.getAction()));
		}
		backToLibrary(settings, library);

		// The album pictures on show are downloaded now; tiles are not upscaled; another artist's
		// level has no picture behind it, while an album's still has its own.
		Start.settle(() -> app.getArtworkProvider().getCachedPath("Northwind Choir", "Salt & Stone") != null);
		assertNotNull(app.getArtworkProvider().getCachedPath("Northwind Choir", "Salt & Stone"));
		// Choosing Normal text for tiles turns upscaling off.
		assertFalse(app.getPreferences().isUpscaleAllowed());
		lib.findViewById(R.id.fb_browserheader).performClick();
		frames(lib);
		tapRow(lib, "Kofi Mensah Trio");
		frames(lib);
		// Artist artwork as background is off, so another artist's level draws nothing in the
		// middle.
		assertEquals(0, background(lib));
		tapRow(lib, "Highlife at Dusk");
		frames(lib);
		// An album level still shows its own picture; each check redraws the frames, so a picture
		// that arrives late is drawn before the pixel is read.
		Start.settle(() -> {
			frames(lib);
			return background(lib) != 0;
		});
		assertTrue(background(lib) != 0);
	}

	private static boolean hasFlag(Activity activity, int flag) {
		// True when any bit of flag is set in the window's layout flags.
		return (activity.getWindow().getAttributes().flags & flag) != 0;
	}
}
