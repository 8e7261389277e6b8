package com.PrileNex.mosaicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;
import com.PrileNex.mosaicplayer.playback.Playlist;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Catalogue;
import stubs.MediaStoreStandIn;
import stubs.WebStandIn;

/**
 * The start: launches the app the way a phone does, under Robolectric, with the stand-ins of
 * stubs/ (media store, media player durations, web services on loopback). Run it with
 * `mvn -q test -Dtest=Start`; it prints what the launcher shows and writes target/start.png.
 * Job tests use launch() and settle() for the same set-up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static WebStandIn web;

    /** Stand-ins up, Wi-Fi connected, then the launcher activity created, started and resumed. */
    public static ActivityController<MosaicPlayerActivity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (web == null) {
            web = new WebStandIn(Catalogue.load());
            // Port 0 lets the system choose a free port, which getBase() then reports.
            web.start(0);
        }
        System.setProperty(WebStandIn.PROPERTY, web.getBase());
        MediaStoreStandIn.install(app);
        // The fake network and its broadcast come before the activity is built, so the activity
        // finds Wi-Fi connected from its creation on.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<MosaicPlayerActivity> controller =
                Robolectric.buildActivity(MosaicPlayerActivity.class).setup();
        settle();
        return controller;
    }

    /** Lets background threads and the main looper run until things are quiet. */
    public static void settle() throws InterruptedException {
        // A fixed 20 rounds of 50 ms, about one second: the sleep lets background threads run, and
        // idle() then runs what they posted to the main looper; nothing checks that their work has
        // finished.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Settles until DONE holds, for 20 s at most: on a busy machine the web stand-in answers later. */
    public static void settle(Callable<Boolean> done) throws Exception {
        // done is checked before each round, and 400 rounds of 50 ms make the 20 s limit; if it is
        // still false at the end the method returns without failing, so callers must assert for
        // themselves.
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * AppController and MessageBus are static singletons that outlive Robolectric's reset: they
     * are dropped so that the next test builds fresh ones.
     */
    public static void forgetSingletons() throws Exception {
        for (Class<?> c : new Class<?>[] {AppController.class, MessageBus.class}) {
            // Each class must keep its singleton in a static field named exactly instance, or
            // getDeclaredField throws NoSuchFieldException; for a static field, set ignores its
            // first argument.
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Runs the services the app has asked to start, as the system would; returns the one running. */
    public static ServiceController<MosaicPlayerService> runStartedServices(
            ServiceController<MosaicPlayerService> service) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Drains the shadow application's queue of started-service intents in order; when no
        // controller is passed in, the first intent builds and creates the service, and every
        // intent, that first one included, then gets a start command with flags 0 and start id 1.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (service == null)
                service = Robolectric.buildService(MosaicPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, 1);
        }
        settle();
        return service;
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Each side is raised to at least 1 because createBitmap rejects a zero size, which a
        // window not yet laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist,
        // or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        MosaicPlayerActivity activity = launch().get();
        PlaybackQueue queue = AppController.getInstance(activity).getPlayer();
        System.out.println("Pages: " + activity.playerBackground.getPlayerViewCount());
        // getPlaylists() yields plain Objects, so each is cast to Playlist, and its id is narrowed
        // to int for getPlaylistSize.
        for (Object p : queue.getPlaylists()) {
            Playlist playlist = (Playlist) p;
            System.out.println("  playlist " + playlist.id + " \"" + playlist.getName() + "\": "
                    + queue.getPlaylistSize((int) playlist.id) + " songs");
        }
        PlaylistItemDao song = queue.getCurrentItem();
        System.out.println("Current playlist: " + queue.getCurrentPlaylist().getName());
        System.out.println("Current song: " + (song == null ? "none" : song.artistName + " - " + song.title));
        System.out.println("Screenshot: " + screenshot(activity, "start"));

        // The catalogue's songs are reached from the page's library button.
        activity.currentView.playButton.performClick();
        // Under Robolectric the click only records the Intent; the library activity is built from
        // it by hand and given window focus before its grid adapter is read.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        library.windowFocusChanged(true);
        settle();
        android.widget.Adapter rows = library.get().gridView.getAdapter();
        System.out.println("Library button opens " + intent.getComponent().getShortClassName()
                + ", listing " + rows.getCount() + " entries:");
        for (int i = 0; i < rows.getCount(); i++) {
            // Every adapter row is taken to be a SongInfo; a row of any other type throws
            // ClassCastException.
            SongInfo row = (SongInfo) rows.getItem(i);
            System.out.println("  " + row.artist);
        }
    }
}
