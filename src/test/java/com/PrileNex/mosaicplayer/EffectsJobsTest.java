/*
 * Drives the effects screen end to end under Robolectric. Each test launches the app, opens
 * EffectsActivity through the player page, and then reads the Equalizer, BassBoost and Virtualizer
 * that the player's EqualizerManager built, using reflection. The DeviceEqualizer shadow supplies
 * a level range of -1500 to 1500 millibels and two named presets, so every knob and stored level
 * is checked against those ends. Gestures are sent as raw MotionEvents, and the main looper is
 * idled so posted work lands before the asserts. The service and screen controllers live in fields
 * so that restartApp can tear the app down and a later Start.launch builds it again from the
 * database.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Optional;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEqualizer;

/** Jobs of the effects screen, run from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = EffectsJobsTest.DeviceEqualizer.class)
public class EffectsJobsTest {

	/**
	 * Robolectric's equalizer as a device has it: band levels from -15 to +15 dB and two built-in
	 * presets, "Normal" and "Rock".
	 */
	@Implements(Equalizer.class)
	public static class DeviceEqualizer extends ShadowEqualizer {
		/**
		 * Builds a request key in the same shape the Equalizer passes: each int takes four bytes
		 * in native order. For example, ints(PARAM_GET_PRESET_NAME, 1) is an 8-byte buffer, so it
		 * matches only a parameter carrying exactly those two ints.
		 */
		private static ByteBuffer ints(int... values) {
			ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.nativeOrder());
			for (int v : values) b.putInt(v);
			// ByteBuffer.equals compares only the remaining bytes. Without the flip, position
			// would sit at the end, nothing would remain, and no real parameter would ever match.
			// The cast is needed because flip is declared to return Buffer.
			return (ByteBuffer) b.flip();
		}

		@Override
		protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
			// The range comes back as two shorts at byte offsets 0 and 2. Absolute puts leave the
			// position at 0, so the whole 4-byte answer stays readable. -1500 and 1500 millibels
			// are the -15 and +15 dB the tests assert on.
			if (parameter.equals(ints(Equalizer.PARAM_LEVEL_RANGE))) {
				return Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder())
						.putShort(0, (short) -1500).putShort(2, (short) 1500));
			}
			// The count must agree with the loop below, which answers names only for indices 0 and
			// 1.
			if (parameter.equals(ints(Equalizer.PARAM_GET_NUM_OF_PRESETS))) {
				return Optional.of(ByteBuffer.allocate(2).order(ByteOrder.nativeOrder()).putShort(0, (short) 2));
			}
			for (int i = 0; i < 2; i++) {
				if (parameter.equals(ints(Equalizer.PARAM_GET_PRESET_NAME, i))) {
					// Names are NUL-terminated byte strings, which is how the preset names reach
					// presetNames.
					return Optional.of(ByteBuffer.wrap((i == 0 ? "Normal\0" : "Rock\0").getBytes()));
				}
			}
			// Every other parameter, including the band count behind the five bands the tests use,
			// gets Robolectric's default answer.
			return super.getDefaultParameter(parameter);
		}
	}

	/**
	 * Stays null until runStartedServices first creates the controller. restartApp clears it so
	 * the next run starts a fresh service.
	 */
	private ServiceController<MosaicPlayerService> service;
	/**
	 * Set by openEffects. perPlaylistOrGlobalEffectsPersist drives it directly to leave the screen
	 * the way the system would.
	 */
	private ActivityController<EffectsActivity> screen;

	@After
	public void forgetSingletons() throws Exception {
		// Runs after every test, passing or failing, so nothing held by the app's singletons
		// carries into the next test.
		Start.forgetSingletons();
	}

	/** Closes the screens and stops the service, so the app's parts are let go; then starts afresh. */
	private void restartApp(ActivityController<MosaicPlayerActivity> launcher) throws Exception {
		// The launcher is destroyed before the service, and settle drains posted work. The
		// assertNull that follows proves the AppController hub let go, so the next launch reads
		// its state back from storage and not from memory.
		launcher.pause().stop().destroy();
		service.destroy();
		service = null;
		Start.settle();
		assertNull(AppController.peekInstance());
	}

	/** Opens the effects screen from the page's equalizer button; the launcher goes to the back. */
	private EffectsActivity openEffects(ActivityController<MosaicPlayerActivity> launcher) throws Exception {
		// The first player view's prevButton is the control that starts EffectsActivity; the next
		// line proves it by the intent's component.
		launcher.get().playerBackground.getPlayerView(0).prevButton.performClick();
		Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
		assertEquals(EffectsActivity.class.getName(), intent.getComponent().getClassName());
		// Mirrors the system's order: the launcher pauses before the new screen is created and
		// resumed, and it stops only afterwards.
		launcher.pause();
		screen = Robolectric.buildActivity(EffectsActivity.class, intent).setup();
		launcher.stop();
		// Runs whatever services the app started while the screen opened, reusing the controller
		// when one already exists.
		service = Start.runStartedServices(service);
		return screen.get();
	}

	/** The effect the player's EqualizerManager built on the player's session. */
	private static <T> T effect(String name) throws Exception {
		// The field name must match EqualizerManager's field exactly, or getDeclaredField throws.
		// The result is an unchecked cast, so the caller's variable type picks T, and a wrong type
		// fails with ClassCastException at that assignment.
		java.lang.reflect.Field f = EqualizerManager.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(AppController.peekInstance().getAudioEffects());
	}

	/** Drags a band's knob from one height to another, as a finger does. */
	private static void drag(ScrollThumbView slider, int fromY, int toY) {
		// All three events share one down time, ten milliseconds apart. x stays at 5 so the finger
		// stays inside the slider, while toY may lie beyond either end to overshoot.
		long t = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, fromY, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
		slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, toY, 0));
	}

	/**
	 * Draws the screen and, in the curve strip's columns from a to b (fractions of its width), gives
	 * the highest row where the white curve shows, or the strip's height where none does.
	 */
	private static int curveTop(EffectsActivity fx, float a, float b) throws Exception {
		// The screenshot goes through a PNG file, and the view's window location offsets each
		// pixel into it. Rows are scanned from the top, so the first row holding a bright pixel is
		// the curve's highest point. For example, with a=0, b=0.1 and a 500-pixel-wide strip,
		// columns 0 to 49 are searched.
		byte[] png = java.nio.file.Files.readAllBytes(Start.screenshot(fx, "effects").toPath());
		Bitmap shot = BitmapFactory.decodeByteArray(png, 0, png.length);
		int[] at = new int[2];
		fx.curveView.getLocationInWindow(at);
		int w = fx.curveView.getWidth(), h = fx.curveView.getHeight();
		for (int y = 0; y < h; y++) {
			for (int x = (int) (a * w); x < (int) (b * w); x++) {
				// Only the red channel is tested; white has red 255, so any pixel above 200 counts
				// as curve.
				if (Color.red(shot.getPixel(at[0] + x, at[1] + y)) > 200) return y;
			}
		}
		return h;
	}

	@Test
	public void equalizerBandsResetAndSwitch() throws Exception {
		EffectsActivity fx = openEffects(Start.launch());
		Equalizer eq = effect("equalizer");
		// The start's playlist is not saved yet, so only global effects are offered for it.
		assertTrue(fx.globalRadio.isChecked());
		assertFalse(fx.playlistRadio.isEnabled());
		// A flat curve lies on the strip's midline; the asserts allow 2 pixels of antialiasing
		// either way.
		int midline = fx.curveView.getHeight() / 2;
		assertEquals(midline, curveTop(fx, 0, 1), 2);

		// Band 0's knob dragged to the top: +15 dB reaches the player's equalizer, which switches on.
		ScrollThumbView slider = fx.bandSliders[0];
		// The drag starts on the centred knob and ends a full slider height above it, past the
		// top, so the level pins at the range's top of 1500.
		int knob = slider.getHeight() / 2;
		drag(slider, knob, knob - slider.getHeight());
		assertEquals(1500, eq.getBandLevel((short) 0));
		// Nonzero gains are labelled with a sign and one decimal, while zero reads "0db", as
		// checked after the reset.
		assertEquals("+15.0db", fx.bandGainLabels[0].getText().toString());
		assertTrue(fx.enableCheckBox.isChecked());
		assertTrue(eq.getEnabled());
		// On screen the curve rises at band 0's side and stays on the midline after band 2.
		assertTrue(curveTop(fx, 0, 0.1f) < midline - fx.curveView.getHeight() / 4);
		// From half the width on, the curve stays within 2 pixels of flat, so band 0's boost does
		// not reach that part of the curve.
		assertEquals(midline, curveTop(fx, 0.5f, 1), 2);

		// Tapping the band's button sets it back to 0 dB.
		fx.bandChecks[0].performClick();
		assertEquals(0, eq.getBandLevel((short) 0));
		assertEquals("0db", fx.bandGainLabels[0].getText().toString());
		assertEquals(midline, curveTop(fx, 0, 1), 2);

		// The switch turns the equalizer off and on again.
		fx.enableCheckBox.performClick();
		assertFalse(eq.getEnabled());
		fx.enableCheckBox.performClick();
		assertTrue(eq.getEnabled());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Picks a preset in the spinner, as its drop-down does; null picks the manual entry. */
	private static void pick(EffectsActivity fx, String name) {
		// Index 0 is the manual entry, so a name must be in presetNames for the pick to land on
		// it. The idle lets the main looper run the work that the selection change leaves behind.
		fx.presetSpinner.setSelection(name == null ? 0 : fx.presetNames.indexOf(name));
		idle();
	}

	/** The spinner's presets after its first, manual, entry. */
	private static java.util.List<Object> presets(EffectsActivity fx) {
		// A view of the list that starts after the manual entry, so asserts see only real presets.
		return fx.presetNames.subList(1, fx.presetNames.size());
	}

	/** Presses Save, types the name and presses Ok. */
	private static void saveAs(EffectsActivity fx, String name) {
		// Asserting the button is enabled first keeps a disabled Save from silently doing nothing.
		assertTrue(fx.saveButton.isEnabled());
		fx.saveButton.performClick();
		// The dialog's custom view is the name field; the name is entered there before Ok is
		// pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The band states the app would load from its database. */
	private static ArrayList<SavedBandState> stored() {
		ArrayList<SavedBandState> states = new ArrayList<SavedBandState>();
		// Asks the database for five bands clamped to the shadow's range, the same arguments the
		// screen works with, so what is stored can be compared with what the equalizer shows.
		AppController.peekInstance().getDatabase().loadEqualizerPresets(5, new short[] {-1500, 1500}, states);
		return states;
	}

	private static SavedBandState storedPreset(String name) {
		for (SavedBandState state : stored()) {
			if (name.equals(state.presetName)) return state;
		}
		// Returning null lets presetsPickSaveAndDelete assert that a deleted preset is gone.
		return null;
	}

	@Test
	public void presetsPickSaveAndDelete() throws Exception {
		EffectsActivity fx = openEffects(Start.launch());
		Equalizer eq = effect("equalizer");
		// The manual entry comes first, followed by the device presets in the order the shadow
		// numbers them.
		assertEquals(Arrays.asList("Manual / global", "Normal", "Rock"), fx.presetNames);
		assertEquals(0, fx.presetSpinner.getSelectedItemPosition());

		// A device preset is used by the player's equalizer.
		pick(fx, "Rock");
		// "Rock" is device preset 1, so picking it must make the equalizer report preset 1.
		assertEquals(1, eq.getCurrentPreset());
		assertTrue(eq.getEnabled());
		// A device preset that has never been saved can't be saved over or deleted from the
		// screen.
		assertFalse(fx.saveButton.isEnabled());
		assertFalse(fx.deleteButton.isEnabled());

		// Manual bands saved under a name become a preset of their own, and selected.
		pick(fx, null);
		ScrollThumbView slider = fx.bandSliders[1];
		// The drag ends two heights below the start, well past the bottom, so band 1 pins at
		// -1500.
		drag(slider, slider.getHeight() / 2, slider.getHeight() * 2);
		assertEquals(-1500, eq.getBandLevel((short) 1));
		saveAs(fx, "Deep");
		assertEquals(Arrays.asList("Normal", "Rock", "Deep"), presets(fx));
		// The new preset is appended after Normal and Rock, which is spinner position 3 once the
		// manual entry is counted.
		assertEquals(3, fx.presetSpinner.getSelectedItemPosition());
		assertEquals(-1500, storedPreset("Deep").bandLevels[1]);

		// The band reset back in manual; picking the saved preset brings its levels back.
		fx.bandChecks[1].performClick();
		assertEquals(0, eq.getBandLevel((short) 1));
		pick(fx, "Deep");
		assertEquals(-1500, eq.getBandLevel((short) 1));
		assertTrue(fx.deleteButton.isEnabled());

		// Delete asks first, then removes it from the list and the database.
		fx.deleteButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList("Normal", "Rock"), presets(fx));
		// With its preset deleted, the spinner falls back to the manual entry.
		assertEquals(0, fx.presetSpinner.getSelectedItemPosition());
		assertNull(storedPreset("Deep"));
	}

	@Test
	public void bassVirtualizerAndVolumeBars() throws Exception {
		EffectsActivity fx = openEffects(Start.launch());
		BassBoost bass = effect("bassBoost");
		Virtualizer virtualizer = effect("virtualizer");
		AudioManager audio = (AudioManager) fx.getSystemService(Context.AUDIO_SERVICE);

		// A touch at mid track must give nonzero progress, and the bass strength must equal that
		// progress exactly.
		touch(fx.bassSeek, 0.5f);
		assertTrue(fx.bassSeek.getProgress() > 0);
		assertEquals(fx.bassSeek.getProgress(), bass.getRoundedStrength());
		assertTrue(bass.getEnabled());
		// At zero strength the effect is switched off rather than left enabled at nothing.
		touch(fx.bassSeek, 0f);
		assertEquals(0, bass.getRoundedStrength());
		assertFalse(bass.getEnabled());

		touch(fx.virtualizerSeek, 0.75f);
		assertTrue(fx.virtualizerSeek.getProgress() > 0);
		assertEquals(fx.virtualizerSeek.getProgress(), virtualizer.getRoundedStrength());
		assertTrue(virtualizer.getEnabled());

		// The volume bar sets the music stream's volume, on a log scale: the full bar is the maximum.
		int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		touch(fx.volumeSeek, 1f);
		assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		touch(fx.volumeSeek, 0.5f);
		int half = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		// A log scale puts mid bar below half the maximum but above zero. For example, with a
		// maximum of 15, half must lie between 1 and 6.
		assertTrue(half > 0 && half < max / 2);
	}

	/** Touches a seek bar at a fraction of its track. */
	private static void touch(SeekBar bar, float fraction) {
		// The touch point is measured inside the padded track. Fraction 0 is the left padding's
		// edge and fraction 1 is the right end of the track.
		int x = bar.getPaddingLeft() + Math.round(fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()));
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot with no move in between is a single tap at that point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, bar.getHeight() / 2, 0));
		idle();
	}

	@Test
	public void bandLevelsStayWithinTheDeviceRange() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = Start.launch();
		// Levels stored beyond the device's range (say, from another device) are limited on load.
		AppController.peekInstance().getDatabase().savePlaylistEqualizer(-1, new short[] {3000, -3000, 0, 0, 0});
		EffectsActivity fx = openEffects(launcher);
		Equalizer eq = effect("equalizer");
		assertEquals(1500, eq.getBandLevel((short) 0));
		assertEquals(-1500, eq.getBandLevel((short) 1));
		assertEquals("+15.0db", fx.bandGainLabels[0].getText().toString());

		// The knob's ends are the range's ends, however far the finger goes.
		ScrollThumbView slider = fx.bandSliders[2];
		// The finger goes three heights below the knob, yet the level stops at the bottom of the
		// range.
		drag(slider, slider.getHeight() / 2, slider.getHeight() * 3);
		assertEquals(-1500, eq.getBandLevel((short) 2));
		// After the last drag the knob sits at the bottom, so the down lands on its centre, half a
		// thumb above the slider's bottom edge. The move then overshoots three heights upwards.
		drag(slider, slider.getHeight() - fx.thumbBitmap.getHeight() / 2, -slider.getHeight() * 3);
		assertEquals(1500, eq.getBandLevel((short) 2));
	}

	@Test
	public void presetNames() throws Exception {
		EffectsActivity fx = openEffects(Start.launch());
		Equalizer eq = effect("equalizer");
		// An empty name is a harmless mistake: nothing is saved.
		saveAs(fx, "");
		assertEquals(Arrays.asList("Normal", "Rock"), presets(fx));
		assertTrue(stored().isEmpty());

		// A name that is a device preset's marks that entry as saved, rather than a second "Rock";
		// the saved levels then win over the device's.
		ScrollThumbView slider = fx.bandSliders[4];
		// Band 4 is raised to the top first, so the saved "Rock" levels differ from the device
		// preset's.
		drag(slider, slider.getHeight() / 2, -slider.getHeight());
		saveAs(fx, "Rock");
		assertEquals(Arrays.asList("Normal", "Rock"), presets(fx));
		// Switching away and resetting band 4 means that the 1500 seen after re-picking "Rock" can
		// only come from the saved levels.
		pick(fx, "Normal");
		fx.bandChecks[4].performClick();
		pick(fx, "Rock");
		assertEquals(1500, eq.getBandLevel((short) 4));
		// Delete is enabled because "Rock" now has a stored entry.
		assertTrue(fx.deleteButton.isEnabled());

		// Saving a name twice keeps one preset, with the newer levels.
		pick(fx, null);
		saveAs(fx, "Mine");
		// Band 4 is then pulled to the bottom, so the second save of "Mine" stores -1500 over the
		// first save's levels.
		drag(slider, slider.getHeight() / 2, slider.getHeight() * 2);
		saveAs(fx, "Mine");
		assertEquals(Arrays.asList("Normal", "Rock", "Mine"), presets(fx));
		assertEquals(-1500, storedPreset("Mine").bandLevels[4]);
	}

	/**
	 * Turns to the player's "New playlist" page and adds an album to it from the library, which
	 * saves it as a playlist of its own; returns its id.
	 */
	private long newPlaylistWithAlbum(ActivityController<MosaicPlayerActivity> launcher, int artist, int album) throws Exception {
		// Selects the playlist with id -1 and hides the player as the library would. It then
		// queues one entry of kind 2 with the given indices; the entry is marked selected because
		// addItems adds only selected entries. The services are run and the page is brought back
		// before the now-saved playlist's id is read.
		PlaybackQueue queue = AppController.peekInstance().getPlayer();
		queue.selectPlaylist(-1);
		launcher.pause().stop();
		SongInfo entry = new SongInfo();
		entry.kind = 2;
		entry.artistIndex = artist;
		entry.albumIndex = album;
		entry.selected = true;
		ArrayList<SongInfo> list = new ArrayList<SongInfo>();
		list.add(entry);
		assertTrue(queue.addItems(launcher.get(), list));
		service = Start.runStartedServices(service);
		// The page returns through restart, start and resume, as it does when the system shows it
		// again.
		launcher.restart().start().resume();
		idle();
		return queue.getCurrentPlaylist().id;
	}

	@Test
	public void perPlaylistOrGlobalEffectsPersist() throws Exception {
		ActivityController<MosaicPlayerActivity> launcher = Start.launch();
		long first = newPlaylistWithAlbum(launcher, 1, 1);
		long second = newPlaylistWithAlbum(launcher, 1, 2);
		// Each album makes a new saved playlist, so the ids are valid and increase in order.
		assertTrue(first >= 0 && second > first);
		PlaybackQueue queue = AppController.peekInstance().getPlayer();

		// Global effects first: band 0 up.
		EffectsActivity fx = openEffects(launcher);
		Equalizer eq = effect("equalizer");
		BassBoost bass = effect("bassBoost");
		assertTrue(fx.globalRadio.isChecked());
		// Unlike on a fresh start, the current playlist is saved now, so per-playlist effects
		// become available.
		assertTrue(fx.playlistRadio.isEnabled());
		drag(fx.bandSliders[0], fx.bandSliders[0].getHeight() / 2, -fx.bandSliders[0].getHeight());
		assertEquals(1500, eq.getBandLevel((short) 0));

		// Effects for this playlist: it starts flat, then gets band 3 down and some bass.
		fx.playlistRadio.performClick();
		assertFalse(AppController.peekInstance().getAudioEffects().isEnabled());
		assertEquals(0, eq.getBandLevel((short) 0));
		drag(fx.bandSliders[3], fx.bandSliders[3].getHeight() / 2, fx.bandSliders[3].getHeight() * 2);
		touch(fx.bassSeek, 0.5f);
		// The strength is kept so it can be compared after switching playlists and after the
		// restart.
		short bassLevel = bass.getRoundedStrength();
		assertTrue(bassLevel > 0);
		// Back to the player, which turns to the other playlist.
		screen.pause();
		launcher.restart().start().resume();
		screen.stop().destroy();

		// The other playlist keeps its own (none yet); coming back brings this one's back.
		queue.selectPlaylist(first);
		assertEquals(0, eq.getBandLevel((short) 3));
		assertEquals(0, bass.getRoundedStrength());
		queue.selectPlaylist(second);
		assertEquals(-1500, eq.getBandLevel((short) 3));
		assertEquals(bassLevel, bass.getRoundedStrength());

		// After the app restarts, the choice and both sets of levels are still there.
		restartApp(launcher);
		launcher = Start.launch();
		fx = openEffects(launcher);
		eq = effect("equalizer");
		bass = effect("bassBoost");
		assertEquals(second, AppController.peekInstance().getPlayer().getCurrentPlaylist().id);
		assertTrue(fx.playlistRadio.isChecked());
		assertEquals(-1500, eq.getBandLevel((short) 3));
		assertEquals(bassLevel, bass.getRoundedStrength());
		// Switching back to global shows the global band 0 boost without the playlist's band 3 cut
		// or its bass.
		fx.globalRadio.performClick();
		assertEquals(1500, eq.getBandLevel((short) 0));
		assertEquals(0, eq.getBandLevel((short) 3));
		assertEquals(0, bass.getRoundedStrength());
	}
}
