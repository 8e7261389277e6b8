/*
 * Drives the music player end to end under Robolectric: each test launches the app, queues three
 * songs, then works the player bar, notification and widget views, media keys, broadcasts, focus
 * callbacks and sensor events, and checks what the shadow media player is playing. The helpers
 * share state: the activity controller, the queue taken from the player manager, and a service
 * controller that deliver() builds from the first intent the app starts and drops once the service
 * stops itself. run() is the only clock: each 50 ms step advances the main looper, drains the
 * service's player thread and delivers pending start intents, so an assertion holds only after a
 * run() long enough for the handlers involved. forget() must run after every test because the
 * singletons outlive it.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;
import com.PrileNex.mosaicplayer.widget.Widget4x1;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs of playback and the service, each run from the start (Start.launch()) on the songs of
 * Amber Lane, put in the queue the way the library's "add to queue" does. The app's classes are
 * instrumented so that their System.currentTimeMillis follows Robolectric's clock, which the
 * tests move on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.PrileNex.mosaicplayer")
public class PlaybackJobsTest {
    /**
     * Null until the app first starts the service, and set back to null when the service stops
     * itself, so a test can see the idle stop by checking for null.
     */
    private ServiceController<MosaicPlayerService> service;
    /**
     * Grows by one for each delivered intent, so the first startCommand gets id 1, as the system
     * numbers them.
     */
    private int startId;
    private ActivityController<MosaicPlayerActivity> controller;
    private MosaicPlayerActivity activity;
    /**
     * The queue handed out by the activity's player manager; the helpers read the current item and
     * position from it.
     */
    private PlaybackQueue queue;
    private final Application app = RuntimeEnvironment.getApplication();

    /** AppController and MessageBus are process-wide singletons: the next test starts without them. */
    @After
    public void forget() throws Exception {
        // Destroyed first, while the singletons it was created with still exist.
        if (service != null) service.destroy();
        Start.forgetSingletons();
        // A static flag survives from one test to the next in the same process, so it is cleared
        // here.
        MediaButtonReceiver.isProcessingKey = false;
    }

    /**
     * The start, then the songs of Amber Lane (media-store artist 1: Lanterns Over Water, Small
     * Hours, Paper Boats) added to the queue as the library's "add to queue" does while the player
     * screen is behind it; the first song starts, and the player screen comes back.
     */
    void startWithSongs() throws Exception {
        controller = Start.launch();
        activity = controller.get();
        queue = activity.playerManager.getPlayer();
        // A single selected entry for the whole artist rather than one entry per song, the form
        // the library's selection hands over.
        SongInfo artist = new SongInfo();
        artist.kind = 1;
        artist.artistIndex = 1;
        artist.selected = true;
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        list.add(artist);
        // The screen goes to the background before addItems runs, so the queue is filled while the
        // player screen is behind it.
        controller.pause().stop();
        queue.addItems(activity, list);
        // 600 ms lets the start intent reach deliver(), which creates the service, and lets the
        // first song begin.
        run(600);
        controller.restart().start().resume();
        run(600);
    }

    /** Runs the intents the app sent to the service, as the system does; a service that stopped itself is destroyed. */
    void deliver() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once every
        // pending intent has gone to the service in the order sent.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first intent both builds the service and, on the next line, is delivered to it;
            // onCreate runs only once per controller.
            if (service == null) service = Robolectric.buildService(MosaicPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Checked after all pending intents are handled; destroying and forgetting the controller
        // means the next intent builds a fresh service, as the system would.
        if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
            service.destroy();
            service = null;
        }
    }

    /** Lets ms of Robolectric time pass, running the player thread, the main looper and the service. */
    void run(int ms) throws Exception {
        // Steps of 50 ms, rounded up: run(600) takes 12 steps and run(1) still takes one full step
        // of 50 ms.
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The player handler has its own looper, which idleFor on the main looper doesn't run;
            // whatever it posts back to the main thread runs on the next line.
            if (service != null) shadowOf(service.get().sessionController.playerHandler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
            // Delivered last, so intents sent during this step reach the service before the clock
            // moves on.
            deliver();
        }
    }

    MediaPlayer player() {
        return service.get().sessionController.mediaPlayer;
    }

    /** The title of the song the media player is playing, or null when it is not playing. */
    String playing() throws Exception {
        // Paused, prepared and stopped players all give null, as does no service at all.
        if (service == null || shadowOf(player()).getState() != ShadowMediaPlayer.State.STARTED) return null;
        List<stubs.Catalogue.Track> tracks = stubs.Catalogue.load().tracks;
        // Catalogue ids start at 1, so id n maps to tracks[n - 1]; each id is turned into the same
        // content URI data source and compared with the player's.
        for (int id = 1; id <= tracks.size(); id++) {
            if (DataSource.toDataSource(app, Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "/" + id))
                    .equals(shadowOf(player()).getDataSource()))
                return tracks.get(id - 1).title;
        }
        // Tells a song the catalogue doesn't know apart from nothing playing (null).
        return "?";
    }

    String current() {
        return queue.getCurrentItem().title;
    }

    /**
     * The media player reports the end of the song. (Robolectric's player computes a start made
     * while a seek is pending from the old position, so a song started again from its very end
     * would end at once; a real player doesn't. Ending the song two seconds early avoids that.)
     */
    void endSong() throws Exception {
        // The seek has to reach the player before completion fires, hence the 300 ms run; the 1000
        // ms after lets the app move to the next song or stop.
        queue.seekToPosition(queue.getCurrentItem().length - 2000);
        run(300);
        shadowOf(player()).invokeCompletionListener();
        run(1000);
    }

    /** Waits for the thread that draws the widgets (PlaybackQueue.updateThread) to end. */
    void widgetsDrawn() throws Exception {
        // The field is private, so it is read by reflection on each pass.
        Field f = PlaybackQueue.class.getDeclaredField("updateThread");
        f.setAccessible(true);
        // The thread runs outside Robolectric's clock, so this waits in real time, at most 100 ×
        // 20 ms = 2 s, and goes on silently if it hasn't ended by then.
        for (int i = 0; i < 100 && f.get(queue) != null; i++) Thread.sleep(20);
        // Runs whatever the drawing thread posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MotionEvent touch(int action, float x, float y) {
        // Down time and event time are both the current Robolectric uptime, with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
    }

    void setting(String key, Object value) {
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // Only Boolean or String values work; any other type fails the cast to String.
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else e.putString(key, (String) value);
        // commit writes synchronously, so the app sees the setting before the next step.
        e.commit();
    }

    /**
     * A full press is a down then an up, each given to a new receiver as the system would deliver
     * separate broadcasts; the shared static state lives in isProcessingKey.
     */
    void key(int code) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        new MediaButtonReceiver().onReceive(app, intent);
        intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code));
        new MediaButtonReceiver().onReceive(app, intent);
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass is not found.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void job1_playPauseNextPreviousFromThePlayerBar() throws Exception {
        startWithSongs();
        assertNotNull("adding songs starts the service", service);
        assertEquals("Lanterns Over Water", playing());
        // A left volume of 1 means the fade-in has finished within the time startWithSongs ran.
        assertEquals("faded in", 1f, shadowOf(player()).getLeftVolume(), 0.001f);
        PlayerBar bar = activity.playerBar;
        bar.nextButton.performClick();
        run(1000);
        assertEquals("Small Hours", playing());
        // Two presses close together: the first restarts the current song, the second goes to the
        // previous one.
        bar.prevButton.performClick();
        bar.prevButton.performClick();
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        bar.playPauseButton.performClick();
        run(1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        bar.playPauseButton.performClick();
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        // the song plays to its end, then the next one plays
        queue.seekToPosition(queue.getCurrentItem().length - 500);
        run(1200);
        assertEquals("Small Hours", playing());
    }

    @Test
    public void repeatModesAtTheEndOfTheLastSong() throws Exception {
        startWithSongs();
        PlayerBar bar = activity.playerBar;
        // off: after the last song playback stops on the first song
        bar.nextButton.performClick();
        bar.nextButton.performClick();
        run(500);
        assertEquals("Paper Boats", playing());
        endSong();
        assertNull(playing());
        // Playback stops with the queue set back to its first song.
        assertEquals("Lanterns Over Water", current());
        // all: the last song is followed by the first
        bar.repeatButton.performClick();
        bar.nextButton.performClick();
        bar.nextButton.performClick();
        // Play is needed because playback stopped at the end of the queue above.
        bar.playPauseButton.performClick();
        run(500);
        assertEquals("Paper Boats", playing());
        endSong();
        assertEquals("Lanterns Over Water", playing());
        // one: the song starts again
        bar.repeatButton.performClick();
        endSong();
        assertEquals("Lanterns Over Water", playing());
        // Still under 1.5 s after the 1 s run, so the song started again from its beginning.
        assertTrue(player().getCurrentPosition() < 1500);
        // and back to off
        bar.repeatButton.performClick();
        // With repeat off again, the first song ends into the second.
        endSong();
        assertEquals("Small Hours", playing());
    }

    @Test
    public void shuffleOrder() throws Exception {
        startWithSongs();
        activity.playerBar.shuffleButton.performClick();
        run(500);
        // shuffled: play starts at the first of the new order, and each song ends into the next
        List<Integer> order = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            PlaylistItemDao song = queue.getCurrentItem();
            assertEquals(song.title, playing());
            // position is the slot each played item holds, so 0, 1, 2 means play walked the
            // shuffled order from its first slot.
            order.add(song.position);
            endSong();
        }
        assertEquals(java.util.Arrays.asList(0, 1, 2), order);
        assertNull("after the last of the order, playback stops", playing());
        // shuffle off: the stored order again
        activity.playerBar.shuffleButton.performClick();
        // Sets the queue to its first stored song before play, so the next ending shows the stored
        // order.
        queue.setCurrentIndex(0);
        activity.playerBar.playPauseButton.performClick();
        run(500);
        endSong();
        assertEquals("Small Hours", playing());
    }

    @Test
    public void previousButtonTwoSecondRule() throws Exception {
        startWithSongs();
        PlayerBar bar = activity.playerBar;
        bar.nextButton.performClick();
        // 3 s pass after the press of next, well beyond the 2 s window.
        run(3000);
        // more than 2 s since the last press: the song starts again
        bar.prevButton.performClick();
        run(500);
        assertEquals("Small Hours", playing());
        assertTrue(queue.getPosition() < 1000);
        // 500 + 2500 = 3000 ms since the last press, so this press also only restarts the song.
        run(2500);
        bar.prevButton.performClick();
        run(500);
        assertEquals("still more than 2 s apart", "Small Hours", playing());
        // a second press within 2 s: the previous song
        run(1000);
        bar.prevButton.performClick();
        run(500);
        assertEquals("Lanterns Over Water", playing());
    }

    @Test
    public void seekClamping() throws Exception {
        startWithSongs();
        PlayerBar bar = activity.playerBar;
        // The 600 ms of startWithSongs plus 2000 ms puts the song at about 2.6 s.
        run(2000);
        // a skip back from 2.6 s by 5 s stops at 0
        bar.backButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.backButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(300);
        assertEquals("Lanterns Over Water", playing());
        assertTrue(player().getCurrentPosition() < 1000);
        assertTrue(queue.getPosition() >= 0);
        // a skip forward past the end goes to the next song
        queue.seekToPosition(queue.getCurrentItem().length - 3000);
        run(300);
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(1000);
        assertEquals("Small Hours", playing());
        assertTrue(player().getCurrentPosition() < 2000);
        // dragging the thumb past the left end of the track stops at its start
        queue.seekToPosition(100000);
        run(300);
        View thumb = (View) field(bar, "thumb");
        // The thumb's centre along x, where a finger would grab it.
        float x = thumb.getLeft() + bar.thumbRadius;
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 5));
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x - 5000, 5));
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x - 5000, 5));
        run(500);
        assertEquals("Small Hours", playing());
        assertTrue(player().getCurrentPosition() < 1000);
        // a song played on its own from the library: a skip forward is measured on that song
        queue.setTempItem(7, 312000, 4, "Kofi Mensah Trio", 5, "Highlife at Dusk", "Dusk Road");
        run(1000);
        queue.seekToPosition(250000);
        run(300);
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(500);
        assertEquals("Dusk Road", playing());
        // Still on that song with the position moved forward from 250 s, so the skip was measured
        // against its own length.
        assertTrue(player().getCurrentPosition() > 250000);
    }

    @Test
    public void job2_seekByDragTapHoldAndCueMarkers() throws Exception {
        startWithSongs();
        PlayerBar bar = activity.playerBar;
        int length = queue.getCurrentItem().length;
        // drag the thumb to the middle of the track
        View thumb = (View) field(bar, "thumb");
        float x = thumb.getLeft() + bar.thumbRadius;
        // Halfway between the two ends of the progress track, in the bar's coordinates.
        float middle = (bar.progressStart + bar.progressEnd) / 2f;
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, 5));
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, middle, 5));
        thumb.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, middle, 5));
        run(300);
        // Allowed off by 2 % of the song's length.
        assertEquals(0.5, player().getCurrentPosition() / (double) length, 0.02);
        // tap the track at three quarters
        float y = thumb.getTop() + bar.thumbRadius;
        // Three quarters of the way along the track; the touch goes to the bar itself, not the
        // thumb.
        float tap = bar.progressStart + 0.75f * (bar.progressEnd - bar.progressStart);
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, tap, y));
        bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, tap, y));
        run(300);
        assertEquals(0.75, player().getCurrentPosition() / (double) length, 0.02);
        // hold forward, then back: after half a second they seek every 200 ms, by 1 s. The repeats
        // run on a java.util.Timer, in real time: the test waits for two of them.
        int before = queue.getPosition();
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        // Sleeps in real time for up to 5 s until the position is 2 s further on, because the
        // Timer doesn't follow Robolectric's clock.
        for (int i = 0; i < 100 && queue.getPosition() < before + 2000; i++) Thread.sleep(50);
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(300);
        assertTrue(player().getCurrentPosition() > before + 2000);
        before = queue.getPosition();
        bar.backButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        for (int i = 0; i < 100 && queue.getPosition() > before - 2000; i++) Thread.sleep(50);
        bar.backButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(300);
        assertTrue(player().getCurrentPosition() < before - 1000);
        // a tap of forward goes to the next cue marker of the song, or 5 s on without one
        queue.seekToPosition(60000);
        run(300);
        // Adds a cue marker at 60 s, then goes back to 10 s so the marker lies ahead.
        queue.addToCue();
        int marker = (Integer) queue.getCueList().get(0);
        queue.seekToPosition(10000);
        run(300);
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(300);
        int at = player().getCurrentPosition();
        // The window from 100 ms before to 1 s after the marker allows for play during the 300 ms
        // run.
        assertTrue(at + " at the marker " + marker, at >= marker - 100 && at < marker + 1000);
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 10, 10));
        run(300);
        at = player().getCurrentPosition() - marker;
        // With no marker further on, the tap moves 5 s; the upper bound of 7 s leaves room for
        // play during the runs.
        assertTrue(at + " ms on", at >= 5000 && at < 7000);
        // a hold the parent takes over ends with a cancel: the repeats stop and nothing is skipped
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        bar.forwardButton.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 10, 10));
        // A cancel clears the timer and sets seekState back to 0, so no repeat or tap skip
        // follows.
        assertNull(bar.timer);
        assertEquals(0, bar.seekState);
    }

    @Test
    public void job3_serviceCommandsNotificationAndIdleStop() throws Exception {
        startWithSongs();
        MosaicPlayerService s = service.get();
        // the notification shows the song, and its buttons act
        Notification n = shadowOf(s).getLastForegroundNotification();
        // RemoteViews are applied to a real parent to get views whose click handlers fire the
        // notification's pending intents.
        View shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Lanterns Over Water", ((TextView) shown.findViewById(R.id.lbsongtitle)).getText().toString());
        assertEquals("Amber Lane", ((TextView) shown.findViewById(R.id.lbsongartist)).getText().toString());
        // The click sends an intent to the service, which run() delivers.
        shown.findViewById(R.id.nbtnext).performClick();
        run(1000);
        assertEquals("Small Hours", playing());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The updated notification is read from the NotificationManager under the id
        // R.string.notification_label.
        n = shadowOf(nm).getNotification(R.string.notification_label);
        shown = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("Small Hours", ((TextView) shown.findViewById(R.id.lbsongtitle)).getText().toString());
        shown.findViewById(R.id.nbtprev).performClick();
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        // a widget's buttons
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // Creating the widget makes its provider draw the initial view with its buttons.
        int widget = shadowOf(widgets).createWidget(Widget4x1.class, R.layout.widget4x1);
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.wbtplay).performClick();
        run(1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        // The widget is redrawn on its own thread; waiting makes the next view read show the new
        // state.
        widgetsDrawn();
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.wbtplay).performClick();
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        shadowOf(widgets).getViewFor(widget).findViewById(R.id.wbtnext).performClick();
        run(1000);
        assertEquals("Small Hours", playing());
        // the seeks the player screen sends while the service has no listener set
        MosaicPlayerService.sendSeek(app, 90000);
        run(300);
        // Allowed off by 400 ms, since the song keeps playing during the run.
        assertEquals(90000, player().getCurrentPosition(), 400);
        MosaicPlayerService.sendSeekFraction(app, 0.5f);
        run(300);
        assertEquals(queue.getCurrentItem().length / 2, player().getCurrentPosition(), 400);
        // paused with no screen shown, the service stops itself 15 s later
        shown = shadowOf(nm).getNotification(R.string.notification_label).contentView.apply(app, new FrameLayout(app));
        shown.findViewById(R.id.nbtplay).performClick();
        run(1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        controller.pause().stop();
        // 10 s in, still short of the 15 s limit, so the service is still there.
        run(10000);
        assertNotNull(service);
        // 10 + 6 = 16 s, past 15 s, so deliver() has seen the self-stop and dropped the
        // controller.
        run(6000);
        assertNull("stopped after being idle", service);
        // back on the player screen, play starts the service again
        controller.restart().start().resume();
        activity.playerBar.playPauseButton.performClick();
        run(1000);
        assertEquals("Small Hours", playing());
    }

    @Test
    public void job4_mediaButtonsAndHeadset() throws Exception {
        startWithSongs();
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        run(1000);
        assertEquals("Small Hours", playing());
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        key(KeyEvent.KEYCODE_HEADSETHOOK); // a single press: play/pause
        run(1500);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        run(1500);
        assertEquals("Lanterns Over Water", playing());
        // unplugging pauses, plugging in plays again
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        run(1000);
        assertNull(playing());
        // A state extra of 1 means plugged in.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        // with "Play when headset is plugged in" off, plugging in does nothing
        setting(app.getString(R.string.key_start_plugged), false);
        // Unplugging first makes the next plug-in a new event rather than a repeat of the earlier
        // state.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        run(1000);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        run(1000);
        assertNull(playing());
        // with "Media buttons" off, the keys do nothing
        setting(app.getString(R.string.key_mediabuttons), false);
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        run(1000);
        assertNull(playing());
    }

    @Test
    public void job5_audioFocus() throws Exception {
        startWithSongs();
        // The listener of the last focus request made, which is the app's own.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(app.getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        // A transient loss pauses and a gain resumes; a lasting loss stops, and a later gain
        // leaves it stopped.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        run(1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        run(1000);
        assertEquals("Lanterns Over Water", playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        run(1000);
        assertNull(playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        run(1000);
        assertNull("a lasting loss does not come back by itself", playing());
    }

    @Test
    public void job6_shakeControl() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The sensor is added before the launch so the app finds an accelerometer when it looks
        // for one.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        startWithSongs();
        setting(app.getString(R.string.key_shakeup), "1"); // next song
        setting(app.getString(R.string.key_enableshake), true);
        // Turning the setting on registers the shake detector at once, without a restart.
        assertTrue(shadowOf(sensors).hasListener(activity.playerManager.getShakeDetector()));
        run(1000); // shakes count once a second, and Robolectric's clock starts near 0
        shake(sensors);
        run(1000);
        assertEquals("Small Hours", playing());
        setting(app.getString(R.string.key_enableshake), false);
        run(1500);
        // After 1.5 s the once-a-second limit no longer applies, so an unchanged song shows the
        // setting, not that limit.
        shake(sensors);
        run(1000);
        assertEquals("Small Hours", playing());
    }

    void shake(SensorManager sensors) {
        // Three readings with gravity on z: still, a jolt of 9.5 along y, still again.
        for (float y : new float[] {0, 9.5f, 0}) {
            SensorEvent e = SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {0, y, 9.8f}).build();
            shadowOf(sensors).sendSensorEventToListeners(e);
        }
    }

    @Test
    public void job7_scrobbling() throws Exception {
        startWithSongs();
        setting(app.getString(R.string.key_scrobbling), "3"); // the Last.fm app
        activity.playerBar.nextButton.performClick();
        run(1000);
        // The newest broadcast with that action carries the song now playing.
        Intent sent = last("fm.last.android.metachanged");
        assertEquals("Small Hours", sent.getStringExtra("track"));
        assertEquals("Amber Lane", sent.getStringExtra("artist"));
        activity.playerBar.playPauseButton.performClick();
        run(1000);
        assertNotNull(last("fm.last.android.playbackpaused"));
        // a song played on its own from the library is announced as itself
        queue.setTempItem(7, 312000, 4, "Kofi Mensah Trio", 5, "Highlife at Dusk", "Dusk Road");
        run(1000);
        assertEquals("Dusk Road", last("fm.last.android.metachanged").getStringExtra("track"));
    }

    Intent last(String action) {
        Intent found = null;
        // Each match overwrites the last, so the newest wins; the test fails if there is none.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) found = i;
        assertNotNull(action, found);
        return found;
    }

    @Test
    public void job8_playTimeAndRatings() throws Exception {
        startWithSongs();
        // Six seconds of play, then a pause, so the play time is recorded.
        run(6000);
        activity.playerBar.playPauseButton.performClick();
        run(1000);
        // the library's Most played lists the song
        activity.getCurrentView().playButton.performClick();
        // The button on the player page starts the library; its intent is used to build that
        // activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
        // Lets the library's loading finish before the list is chosen and before it is counted.
        Start.settle();
        library.onClick(4, false);
        Start.settle();
        assertEquals(1, library.gridView.getAdapter().getCount());
        // Song ids are the catalogue ids, so the only song played, the first, has id 1.
        assertEquals("Lanterns Over Water is song 1", 1, ((SongInfo) library.gridView.getAdapter().getItem(0)).id);
        // a rating set on the player page is stored for the song
        StarRatingView stars = activity.getCurrentView().ratingView;
        // A touch at the right edge of the stars picks the highest rating, 5.
        stars.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, stars.getWidth() - 1, 1));
        stars.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, stars.getWidth() - 1, 1));
        // A new database object reads what was stored, not a cached value.
        PlayerDatabase stored = new PlayerDatabase(app);
        assertEquals(5, stored.getRating(1));
        stored.close();
    }

    @Test
    public void job9_timeDisplayElapsedAndRemaining() throws Exception {
        startWithSongs();
        run(3000);
        activity.playerBar.playPauseButton.performClick();
        run(1000);
        TimeDisplayButton time = activity.getCurrentView().timeDisplay;
        // negative false means elapsed time is shown; value is whole seconds, the position divided
        // by 1000.
        assertEquals(false, field(time, "negative"));
        int elapsed = (Integer) field(time, "value");
        assertEquals(queue.getPosition() / 1000, elapsed);
        time.performClick();
        run(300);
        assertEquals(true, field(time, "negative"));
        // Remaining seconds are (length − position) / 1000, allowed off by 1 second for the play
        // during the run.
        assertEquals((queue.getCurrentItem().length - queue.getPosition()) / 1000, (int) (Integer) field(time, "value"), 1);
        // A second click switches back to elapsed time.
        time.performClick();
        run(300);
        assertEquals(false, field(time, "negative"));
    }
}
