/*
 * Drives the player screen end to end under Robolectric with native graphics: each test launches
 * the screen, feeds songs through the queue's add-items path, then acts on views by real touch
 * events, clicks and dialog rows and checks the views, the queue, the database and the playback
 * service. The service is never started by the system: `runService` drains started-service intents
 * and builds one service on the first, and `settle` alternates the main looper with those commands
 * until neither has work. Animations advance only when `frame` draws the window and moves the
 * clock by 16 ms. The service controller and the command counter are per-test state that `forget`
 * and `restart` tear down.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.display.PlayerBackground;
import com.PrileNex.mosaicplayer.playback.PlaybackQueue;
import com.PrileNex.mosaicplayer.playback.Playlist;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Issue 14: the jobs of the player screen, each run from the start (Start.launch()) through the real
 * activity, its views and the playback service. Songs get in as the library's add-to-queue puts them
 * (PlaybackQueue.addItems). The screen is drawn frame by frame where it animates (page turn, tabs).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerScreenJobsTest {

    /**
     * Built lazily by `runService` from the first started-service intent, and destroyed by
     * `forget` or `restart`; null until the app sends its first command.
     */
    private ServiceController<MosaicPlayerService> service;
    /**
     * Grows by one per delivered command across the whole test, so every `startCommand` gets a
     * distinct id, as the system would give.
     */
    private int startId;

    /** AppController and MessageBus are static singletons that outlive a test: each test starts fresh. */
    @After
    public void forget() throws Exception {
        // Null when the test never sent a service command or when `restart` already destroyed it;
        // destroying twice is avoided this way.
        if (service != null) {
            service.destroy();
        }
        Start.forgetSingletons();
    }

    /**
     * Launching with no playlists gives only the new-playlist page (id -1). After one artist is
     * added and the screen is relaunched, the saved playlist 1 comes first and the new-playlist
     * page follows. Pages are rebuilt only by a fresh launch, hence the `restart`.
     */
    @Test
    public void job1_startBuildsOnePagePerPlaylistAndShowsTheFreeVersion() throws Exception {
        ActivityController<MosaicPlayerActivity> c = Start.launch();
        MosaicPlayerActivity a = c.get();
        assertEquals(1, a.playerBackground.getPlayerViewCount());
        assertEquals(-1L, a.getCurrentView().getPlayListID());
        assertFalse(a.playerManager.isFullVersion());
        assertEquals("Free version", text(a.getCurrentView().yearRowRightAlt));

        addArtist(a, 1);
        a = restart(c);
        assertEquals(2, a.playerBackground.getPlayerViewCount());
        assertEquals("Playlist 1", text(a.playerBackground.getPlayerView(0).playlistNameView.marquee));
        assertEquals(-1L, a.playerBackground.getPlayerView(1).getPlayListID());
        assertEquals(1L, a.getCurrentView().getPlayListID());
    }

    /**
     * A leftward swipe turns from playlist 1 to the following page. The test checks that the page
     * turn also switches the queue's current playlist, not just the view.
     */
    @Test
    public void job2_swipeMakesThePagesPlaylistCurrent() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlaybackQueue queue = a.playerManager.getPlayer();
        assertEquals(1L, queue.getCurrentPlaylist().id);
        // Drag from x 250 to x 50 at y 120, a leftward swipe; 40 frames give the page-turn
        // animation time to end.
        swipe(a.getWindow().getDecorView(), 250, 50, 120);
        frames(a, 40);
        assertEquals(-1L, a.getCurrentView().getPlayListID());
        assertEquals(-1L, queue.getCurrentPlaylist().id);
    }

    /**
     * Taps on the right touch area step through the tabs in order: song text, album picture,
     * artist picture, lyrics. A tap on the display area then opens the browser screen with a
     * lyrics address built from artist and title.
     */
    @Test
    public void job3_infoTabsShowTheSongItsPicturesAndLyrics() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlayerView v = a.getCurrentView();
        assertEquals(View.VISIBLE, v.mainPanel.getVisibility());
        assertEquals("Lanterns Over Water", text(v.titleValueTop));
        assertEquals("Amber Lane", text(v.artistValueTop));
        assertEquals("Paper Lanterns", text(v.albumValueTop));
        assertEquals("Folk", text(v.genreValueTop));
        assertEquals(View.VISIBLE, v.ratingView.getVisibility());

        PlayerBackground bg = a.playerBackground;
        // Each tab change animates, so 60 frames are drawn before the panel visibility is checked.
        tapIn(a, bg, bg.rightTouchRect);
        frames(a, 60);
        assertEquals(View.VISIBLE, v.artworkPanel.getVisibility());
        assertEquals(View.INVISIBLE, v.mainPanel.getVisibility());
        assertEquals("Paper Lanterns", field(v.artworkView, "albumName"));
        // The picture comes back asynchronously: the service and looper are settled first, then a
        // frame is drawn each round until the view holds a received bitmap.
        settle();
        Start.settle(() -> {
            frames(a, 1);
            return picture(v.artworkView) != null;
        });
        assertNotNull(picture(v.artworkView));
        tapIn(a, bg, bg.rightTouchRect);
        frames(a, 60);
        assertEquals(View.VISIBLE, v.albumPanel.getVisibility());
        assertEquals("Amber Lane", field(v.albumArtView, "artistName"));
        // The artist picture view is asked by artist only, so it carries no album name.
        assertNull(field(v.albumArtView, "albumName"));
        settle();
        Start.settle(() -> {
            frames(a, 1);
            return picture(v.albumArtView) != null;
        });
        assertNotNull(picture(v.albumArtView));
        tapIn(a, bg, bg.rightTouchRect);
        frames(a, 60);
        settle();
        // Lyrics arrive after a lookup, so the check polls until the first row holds the expected
        // line before asserting the rows.
        Start.settle(() -> "Light a lantern on the water".equals(text(v.lyricRows[0])));
        assertEquals(View.VISIBLE, v.lyricsPanel.getVisibility());
        assertEquals("Light a lantern on the water", text(v.lyricRows[0]));
        assertEquals("every flame a word I never said", text(v.lyricRows[2]));

        // On the lyrics tab a tap in the display rectangle starts an activity instead of changing
        // tab; the intent's url extra is then loaded by a real browser activity.
        tapIn(a, bg, bg.displayRect);
        Intent open = shadowOf(a).getNextStartedActivity();
        String url = open.getStringExtra("url");
        assertTrue(url, url.endsWith("/lyrics.wikia.com/wiki/Amber+Lane%3ALanterns+Over+Water"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, open).setup().get();
        android.webkit.WebView web = browser.findViewById(R.id.webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    /**
     * A tap on the fourth star stores rating 4 for the shown song, and a relaunch shows the same
     * song with that rating, so the rating is read back from the database.
     */
    @Test
    public void job4_starRatingIsStoredAndShownAfterARestart() throws Exception {
        ActivityController<MosaicPlayerActivity> c = startWithSongs();
        MosaicPlayerActivity a = c.get();
        StarRatingView stars = a.getCurrentView().ratingView;
        // Stars are spaced starSize * 1.3 apart. The rectangle spans topOffset * 2 + 7 pitches, so
        // its centre lies topOffset + 3.5 pitches in: with starSize 20 the pitch is 26 and the tap
        // lands 91 px past the offset, halfway into the fourth star.
        float pitch = (Integer) field(stars, "starSize") * 1.3f;
        tapIn(a, stars, new Rect(0, 0, (Integer) field(stars, "topOffset") * 2 + (int) (pitch * 7), stars.getHeight()));
        assertEquals(4, stars.getValue());
        long songId = a.getCurrentView().displayedSong.songId;
        assertEquals(4, a.playerManager.getDatabase().getRating(songId));

        a = restart(c);
        assertEquals(songId, a.getCurrentView().displayedSong.songId);
        assertEquals(4, a.getCurrentView().ratingView.getValue());
    }

    /**
     * With seven songs queued, a short tap plays a row, a pinch enlarges rows and saves the size
     * as the playlist font, a slow drag scrolls, and a long press selects a row without playing
     * it.
     */
    @Test
    public void job5_songListScrollsPlaysSelectsAndZooms() throws Exception {
        ActivityController<MosaicPlayerActivity> c = startWithSongs();
        MosaicPlayerActivity a = c.get();
        for (int artist = 2; artist <= 4; artist++) {
            addArtist(a, artist);
        }
        backFromLibrary(c);
        VerticalPicker list = a.getCurrentView().songList;
        // Three songs from the first artist plus those of artists 2 to 4 make seven rows.
        assertEquals(7, list.getRowCount());
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = a.getWindow().getDecorView();

        // Tapping 1.5 row heights below the list top hits the middle of the second row, index 1.
        int before = (Integer) field(list, "rowHeight");
        // The player bar's art is see-through over the list: a tap on the second row reaches it.
        tap(root, at[0] + 100, at[1] + before * 3 / 2, 50);
        settle();
        assertEquals(1, a.playerManager.getPlayer().getCurrentIndex());
        pinch(root, at[0] + 100, at[1] + 100, 20, 80);
        int zoomed = (Integer) field(list, "rowHeight");
        assertTrue(before + " -> " + zoomed, zoomed > before);
        assertEquals(zoomed, PlayerSettings.getPlaylistFont(a));

        drag(root, at[0] + 100, at[1] + 150, at[1] + 60);
        assertTrue(list.scrollOffset > 60);
        assertTrue((Float) field(a.getCurrentView().scrollBar, "progress") > 0f);

        // Centre of row 3 relative to the list top: rows before it take 3 * zoomed, minus what is
        // scrolled away, plus half a row. With zoomed 40 and scrollOffset 70 that is 120 - 70 + 20
        // = 70.
        int y = 3 * zoomed - list.scrollOffset + zoomed / 2;
        tap(root, at[0] + 100, at[1] + y, 50);
        settle();
        PlaybackQueue queue = a.playerManager.getPlayer();
        assertEquals(3, queue.getCurrentIndex());
        assertEquals("Cold Harbour", text(a.getCurrentView().titleValueTop));
        assertTrue(service.get().sessionController.mediaPlayer.isPlaying());

        // Held 600 ms on the row below, the touch counts as a long press: row 4 becomes selected
        // while the current index stays 3.
        tap(root, at[0] + 100, at[1] + y + zoomed, 600);
        assertTrue(((PlaylistItemDao) queue.getCurrentPlaylist().songs.get(4)).selected);
        assertEquals(3, queue.getCurrentIndex());

        // The zoomed row height is read back from settings after a relaunch.
        a = restart(c);
        assertEquals(zoomed, field(a.getCurrentView().songList, "rowHeight"));
    }

    /**
     * Walks the edit dialog of playlist 1: selection buttons and row clicks set each item's
     * selected flag, the filter narrows the list, copy/crop/paste/remove change both the dialog
     * list and the page's song list, and rename and delete reach the page and the queue.
     */
    @Test
    public void job6_playlistEditorSelectsCopiesCropsPastesRemovesFiltersRenamesAndDeletes() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlayerView page = a.getCurrentView();
        Playlist playlist = a.playerManager.getPlayer().getCurrentPlaylist();
        page.editButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ListView list = d.findViewById(R.id.lvPlayList);
        assertEquals("Playlist 1", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Lanterns Over Water;Small Hours;Paper Boats;", titles(list));

        d.findViewById(R.id.btSelAll).performClick();
        assertArrayEquals(new boolean[] {true, true, true}, selection(playlist));
        d.findViewById(R.id.btSelInvert).performClick();
        assertArrayEquals(new boolean[] {false, false, false}, selection(playlist));
        // A row click toggles that item's flag; here only the middle song becomes selected.
        shadowOf(list).performItemClick(1);
        assertArrayEquals(new boolean[] {false, true, false}, selection(playlist));
        d.findViewById(R.id.btSelNone).performClick();
        assertArrayEquals(new boolean[] {false, false, false}, selection(playlist));

        ((EditText) d.findViewById(R.id.edFilter)).setText("PAPER");
        // The filter is applied after the text change, so the looper and service are settled
        // before reading; matching ignores case, as "PAPER" finds one title.
        settle();
        assertEquals("Paper Boats;", titles(list));
        d.findViewById(R.id.btClearfilter).performClick();
        settle();
        assertEquals(3, list.getAdapter().getCount());

        // Selects the first and third songs; copy puts those two on the clipboard, shown as a
        // count.
        shadowOf(list).performItemClick(0);
        shadowOf(list).performItemClick(2);
        d.findViewById(R.id.btSelCopy).performClick();
        assertEquals("2", ((TextView) d.findViewById(R.id.tvClipboard)).getText().toString());
        // Crop keeps only the selected songs, so the page's list shrinks to 2 as well.
        d.findViewById(R.id.btSelCrop).performClick();
        settle();
        assertEquals("Lanterns Over Water;Paper Boats;", titles(list));
        assertEquals(2, page.songList.getRowCount());
        // Paste appends the clipboard copies after the existing songs, giving four rows.
        d.findViewById(R.id.btSelPaste).performClick();
        settle();
        assertEquals("Lanterns Over Water;Paper Boats;Lanterns Over Water;Paper Boats;", titles(list));
        assertEquals(4, page.songList.getRowCount());
        // Remove drops the selected rows, leaving two songs, none selected.
        d.findViewById(R.id.btSelRemove).performClick();
        settle();
        assertArrayEquals(new boolean[] {false, false}, selection(playlist));
        assertEquals(2, page.songList.getRowCount());

        d.findViewById(R.id.btRenamePL).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("Road trip");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Rename results are applied through the main looper, so it runs pending tasks before the
        // title is read.
        idle(0);
        assertEquals("Road trip", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Road trip", text(page.playlistNameView.marquee));

        // The confirmation's positive button performs the delete; afterwards only the new-playlist
        // page is left and it becomes current in both the view and the queue.
        d.findViewById(R.id.btDeletePL).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(d.isShowing());
        assertNull(a.playerManager.getPlayer().findPlaylist(1));
        assertEquals(1, a.playerBackground.getPlayerViewCount());
        assertEquals(-1L, a.getCurrentView().getPlayListID());
        assertEquals(-1L, a.playerManager.getPlayer().getCurrentPlaylist().id);
    }

    /**
     * The picker lists the new-playlist row first and playlist 1 second; choosing a row closes the
     * picker and makes that page current in the view and the queue, hiding the page left behind.
     */
    @Test
    public void job7_playlistPickerSwitchesPagesAndOffersANewPlaylist() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        a.getCurrentView().playlistToggle.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) shadowOf(picker).getView();
        assertEquals(2, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        assertFalse(picker.isShowing());
        assertEquals(-1L, a.getCurrentView().getPlayListID());
        assertEquals(-1L, a.playerManager.getPlayer().getCurrentPlaylist().id);
        assertEquals(View.VISIBLE, a.getCurrentView().getVisibility());

        a.getCurrentView().playlistToggle.performClick();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf((ListView) shadowOf(picker).getView()).performItemClick(1);
        assertEquals(1L, a.getCurrentView().getPlayListID());
        assertEquals(1L, a.playerManager.getPlayer().getCurrentPlaylist().id);
        assertEquals(View.GONE, a.playerBackground.getPlayerView(1).getVisibility());
    }

    /**
     * The cue menu has three rows: 0 shares the track, 1 adds a marker at the playback position, 2
     * removes the markers. The menu must be tall enough for all three rows.
     */
    @Test
    public void job8_cueMenuAddsAndRemovesAMarkerAtThePositionAndSharesTheTrack() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlaybackQueue queue = a.playerManager.getPlayer();
        // Markers are taken from the playing position, so playback starts before seeking to 60 s.
        play(a);
        queue.seekToPosition(60000);
        settle();
        View cue = a.getCurrentView().cueToggle;

        // All three rows fit in the menu.
        cue.performClick();
        // Lets the dialog lay out its rows before their positions are measured.
        idle(0);
        ListView rows = ((OptionsDialog) ShadowDialog.getLatestDialog()).listView;
        assertTrue(rows.getChildAt(2).getBottom() <= rows.getHeight());
        ShadowDialog.getLatestDialog().dismiss();
        pickOption(a, cue, 1);
        assertEquals(Arrays.asList(60000), queue.getCueList());
        assertTrue(cue.isEnabled());
        pickOption(a, cue, 2);
        // After removal the queue reports no list at all rather than an empty one.
        assertNull(queue.getCueList());

        pickOption(a, cue, 0);
        // Sharing goes through a chooser wrapping an ACTION_SEND with the song file as stream.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("audio/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Amber%20Lane/Paper%20Lanterns/01%20Lanterns%20Over%20Water.mp3"));
    }

    /**
     * A 5 minute timer with a 10 second fade lowers the volume in its last seconds and then
     * pauses; a reset timer leaves volume and playback untouched past its end.
     */
    @Test
    public void job9_sleepTimerFadesAndPausesAndResetCancelsIt() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        for (int artist = 2; artist <= 4; artist++) {
            // Three songs run out well before 5 minutes; more artists keep playback going until
            // the timer acts.
            addArtist(a, artist); // enough music to outlast both timers
        }
        play(a);
        SleepTimer timer = a.playerManager.getSleepTimer();
        MediaPlayer player = service.get().sessionController.mediaPlayer;

        a.getCurrentView().sleepToggle.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sb_sleepin)).setProgress(0);
        ((SeekBar) d.findViewById(R.id.sb_sleepfade)).setProgress(2);
        assertEquals("5 min", ((TextView) d.findViewById(R.id.tv_sleepin)).getText().toString());
        assertEquals("in 10 sec", ((TextView) d.findViewById(R.id.tv_sleepfade)).getText().toString());
        d.findViewById(R.id.dialogButtonOK).performClick();
        // Cancel only closes the dialog; the timer set by OK stays active and the toggle stays
        // checked.
        d.findViewById(R.id.dialogButtonCancel).performClick();
        idle(0);
        assertTrue(timer.isTimerActive());
        assertTrue((Boolean) field(a.getCurrentView().sleepToggle, "checked"));

        // 290 s on the looper clock then 5 s more in small steps puts the clock at 295 s, inside
        // the 10 s fade before the 300 s end.
        idle(290000);
        pass(5000);
        Start.settle();
        assertTrue(timer.getVolume() < 1f && timer.getVolume() > 0f);
        assertTrue(shadowOf(player).getLeftVolume() < 0.9f);
        assertTrue(player.isPlaying());
        // Another 8 s takes the clock to 303 s, past the end: the timer is off and playback
        // paused.
        pass(8000);
        settle();
        assertFalse(timer.isTimerActive());
        assertFalse(a.playerManager.getPlayer().getPlaybackEvents().isActive());
        assertFalse(player.isPlaying());

        play(a);
        a.getCurrentView().sleepToggle.performClick();
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.dialogButtonOK).performClick();
        assertTrue(timer.isTimerActive());
        // Reset cancels the timer just started; six minutes later volume is still 1 and playback
        // still active.
        d.findViewById(R.id.dialogButtonReset).performClick();
        assertFalse(timer.isTimerActive());
        idle(6 * 60000);
        pass(3000);
        assertEquals(1f, timer.getVolume(), 0f);
        assertTrue(a.playerManager.getPlayer().getPlaybackEvents().isActive());
    }

    /**
     * The page's buttons and the options menu start the library, effects and settings screens.
     * Exit from the menu followed by stopping the screen leaves the activity unfinished and the
     * service still playing.
     */
    @Test
    public void job10_optionsMenuAndThePageButtonsOpenTheOtherScreensAndExitKeepsPlaying() throws Exception {
        ActivityController<MosaicPlayerActivity> c = startWithSongs();
        MosaicPlayerActivity a = c.get();
        PlayerView page = a.getCurrentView();
        // Each click is checked by the next started activity, which `started` consumes, so every
        // assert sees only its own click.
        page.playButton.performClick();
        assertEquals(".LibraryActivity", started(a));
        page.prevButton.performClick();
        assertEquals(".EffectsActivity", started(a));
        page.nextButton.performClick();
        assertEquals(".PlayerSettings", started(a));

        assertTrue(shadowOf(a).clickMenuItem(R.id.settings));
        assertEquals(".PlayerSettings", started(a));

        play(a);
        assertTrue(shadowOf(a).clickMenuItem(R.id.exit));
        c.pause().stop();
        settle();
        assertFalse(a.isFinishing());
        assertTrue(a.playerManager.getPlayer().getPlaybackEvents().isActive());
        assertTrue(service.get().sessionController.mediaPlayer.isPlaying());
    }

    /**
     * A click on the album picture opens an album menu and one on the artist picture an artist
     * menu. Row 0 jumps to the library at that album or artist and row 2 opens album info or, for
     * the artist, a second artwork menu.
     */
    @Test
    public void job11_artworkMenusJumpToTheLibraryOpenInfoAndManageArtwork() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlayerView page = a.getCurrentView();
        int artistId = page.displayedSong.artistId;
        int albumId = page.displayedSong.albumId;

        page.artworkView.performClick();
        assertEquals("Paper Lanterns", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        Intent jump = pickRow(a, 0);
        assertEquals(".LibraryActivity", jump.getComponent().getShortClassName());
        // Type 2 marks an album jump carrying both artist and album ids; the artist jump below
        // uses type 1.
        assertEquals(2, jump.getIntExtra("type", -1));
        assertEquals(artistId, jump.getIntExtra("artistID", -1));
        assertEquals(albumId, jump.getIntExtra("albumID", -1));
        page.artworkView.performClick();
        Intent info = pickRow(a, 2);
        assertEquals(".LibraryDisplayActivity", info.getComponent().getShortClassName());
        assertEquals(2, info.getIntExtra("type", -1));
        assertEquals(albumId, info.getIntExtra("albumID", -1));
        assertEquals("Paper Lanterns", info.getStringExtra("album"));

        page.albumArtView.performClick();
        assertEquals("Amber Lane", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        jump = pickRow(a, 0);
        assertEquals(1, jump.getIntExtra("type", -1));
        assertEquals(artistId, jump.getIntExtra("artistID", -1));
        page.albumArtView.performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Here row 2 opens another list dialog instead of an activity, so no intent is started.
        assertNull(pickRow(a, 2));
        AlertDialog manage = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(menu, manage);
        assertEquals("Automatic search", manage.getListView().getAdapter().getItem(0).toString());
        // The artist chosen for artwork management is kept on the activity as kind 1 with its
        // artist id.
        assertEquals(1, a.playlistState.kind);
        assertEquals(artistId, a.playlistState.artistIndex);
    }

    /**
     * Rules of pages and tabs on a fresh screen: a page without songs stays on the picture tab and
     * draws its placeholder centred, adding songs turns the same page into a playlist and appends
     * a new empty page, tabs wrap both ways, long text scrolls, and swiping back from the first
     * page wraps round.
     */
    @Test
    public void rules_pagesAndTabs() throws Exception {
        ActivityController<MosaicPlayerActivity> c = Start.launch();
        MosaicPlayerActivity a = c.get();
        PlayerBackground bg = a.playerBackground;
        PlayerView page = a.getCurrentView();
        // a page without songs shows the picture tab and ignores tab taps
        tapIn(a, bg, bg.rightTouchRect);
        frames(a, 40);
        assertEquals(1, page.activeTab);
        // its placeholder picture is drawn in the middle, as far in from the left as from the right
        Bitmap art = Bitmap.createBitmap(page.artworkView.getWidth(), page.artworkView.getHeight(), Bitmap.Config.ARGB_8888);
        page.artworkView.draw(new Canvas(art));
        int row = art.getHeight() / 2, left = 0, right = art.getWidth() - 1;
        while (left < right && art.getPixel(left, row) == 0) left++;
        while (right > left && art.getPixel(right, row) == 0) right--;
        assertTrue(left > 0);
        // Left and right margins must agree within 2 px; `left` > 0 above proves there is a margin
        // at all.
        assertEquals(left, art.getWidth() - 1 - right, 2);

        // songs added to the new playlist make it a real one, and a fresh new-playlist page follows
        addArtist(a, 1);
        backFromLibrary(c);
        // The page object stays the same; only its playlist and name change.
        assertSame(page, a.getCurrentView());
        assertEquals("Playlist 1", text(page.playlistNameView.marquee));
        assertEquals(2, bg.getPlayerViewCount());
        assertEquals(-1L, bg.getPlayerView(1).getPlayListID());

        // the tabs wrap around both ways: left of the text tab is the lyrics tab, right of it the text tab again
        assertEquals(0, page.activeTab);
        tapIn(a, bg, bg.leftTouchRect);
        frames(a, 40);
        assertEquals(3, page.activeTab);
        assertEquals(View.VISIBLE, page.lyricsPanel.getVisibility());
        tapIn(a, bg, bg.rightTouchRect);
        frames(a, 40);
        assertEquals(0, page.activeTab);
        assertEquals(View.VISIBLE, page.mainPanel.getVisibility());
        // The chosen tab is also stored on the playlist as its display panel, 0 for the text tab.
        assertEquals(0, a.playerManager.getPlayer().getCurrentPlaylist().getDisplayPanel());

        // a text too long for its row scrolls after a pause; once cleared it asks for no more frames
        MarqueeTextDrawer title = page.titleValueTop;
        title.setText("A title far too long to be shown whole in its row of the page");
        // Ten steps pass the starting pause; the eleventh must still report that more frames are
        // needed.
        for (int i = 0; i < 10; i++) title.advanceScroll();
        assertTrue(title.advanceScroll());
        title.setText("");
        assertFalse(title.advanceScroll());

        // swiping back from the first page wraps round to the last one
        swipe(a.getWindow().getDecorView(), 90, 290, 120);
        frames(a, 40);
        assertEquals(-1L, a.getCurrentView().getPlayListID());
    }

    /**
     * Edit dialog rules: remove needs a selection and crop needs something unselected, both
     * answered with a toast and no change. Names are cut to 20 characters, and the new-playlist
     * page hides rename and delete.
     */
    @Test
    public void rules_playlistEditor() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        Playlist playlist = a.playerManager.getPlayer().getCurrentPlaylist();
        a.getCurrentView().editButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.btRenamePL).getVisibility());

        d.findViewById(R.id.btSelRemove).performClick();
        assertEquals("Nothing is selected", ShadowToast.getTextOfLatestToast());
        d.findViewById(R.id.btSelAll).performClick();
        d.findViewById(R.id.btSelCrop).performClick();
        assertEquals("All items are selected,nothing to crop", ShadowToast.getTextOfLatestToast());
        assertEquals(3, playlist.songs.size());

        d.findViewById(R.id.btRenamePL).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("A name of twenty-five ch");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("A name of twenty-fiv", playlist.getName());

        // the new playlist has no name to change and can't be deleted
        d.dismiss();
        // Switches the screen to the new-playlist page directly before opening its editor.
        a.playerBackground.activatePlayerById(-1L);
        a.getCurrentView().editButton.performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btRenamePL).getVisibility());
        assertEquals(View.INVISIBLE, d.findViewById(R.id.btDeletePL).getVisibility());
    }

    /**
     * Rating, marker, sleep and zoom limits. A tap past the last star rates 5, markers need 30 s
     * of distance, the sleep dialog's bars set the end time and are restored on reopening, and
     * pinch zoom is clamped.
     */
    @Test
    public void rules_ratingMarkersSleepAndZoom() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlaybackQueue queue = a.playerManager.getPlayer();
        // a tap past the last star rates 5
        StarRatingView stars = a.getCurrentView().ratingView;
        tapIn(a, stars, new Rect(stars.getWidth() - 2, 0, stars.getWidth(), stars.getHeight()));
        assertEquals(5, a.playerManager.getDatabase().getRating(a.getCurrentView().displayedSong.songId));

        View cue = a.getCurrentView().cueToggle;
        play(a);
        // markers keep 30 s from the start of the song and from each other
        queue.seekToPosition(10000);
        // At 10 s the marker is refused, being under 30 s from the song's start.
        pickOption(a, cue, 1);
        assertNull(queue.getCueList());
        queue.seekToPosition(60000);
        pickOption(a, cue, 1);
        // At 80 s the marker is refused, being only 20 s after the one at 60 s.
        queue.seekToPosition(80000);
        pickOption(a, cue, 1);
        assertEquals(Arrays.asList(60000), queue.getCueList());

        // the timer ends at the chosen minutes, the fade comes before it; the dialog keeps the choice
        a.getCurrentView().sleepToggle.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((SeekBar) d.findViewById(R.id.sb_sleepin)).setProgress(2);
        ((SeekBar) d.findViewById(R.id.sb_sleepfade)).setProgress(6);
        long now = System.currentTimeMillis();
        d.findViewById(R.id.dialogButtonOK).performClick();
        d.dismiss();
        idle(0);
        SleepTimer timer = a.playerManager.getSleepTimer();
        // Progress 2 of sleep-in is 15 minutes and progress 6 of fade is 30 s; the expected end
        // time is 15 * 60 - 30 = 870 s after the click, within a second.
        assertEquals(now + (15 * 60 - 30) * 1000, timer.endTime, 1000);
        a.getCurrentView().sleepToggle.performClick();
        d = ShadowDialog.getLatestDialog();
        assertEquals(2, ((SeekBar) d.findViewById(R.id.sb_sleepin)).getProgress());
        assertEquals(6, ((SeekBar) d.findViewById(R.id.sb_sleepfade)).getProgress());
        d.dismiss();

        // pinch zoom keeps rows between 12 px and a quarter of the list
        VerticalPicker list = a.getCurrentView().songList;
        int[] at = new int[2];
        list.getLocationInWindow(at);
        View root = a.getWindow().getDecorView();
        // Spreading from 20 to 150 px asks for more than the maximum, so the row height stops at a
        // quarter of the list height.
        pinch(root, at[0] + 100, at[1] + 100, 20, 150);
        assertEquals(list.getHeight() / 4, field(list, "rowHeight"));
        // Closing from 140 to 5 px asks for less than the minimum, so rows stop at 12 px, which is
        // also saved as the playlist font.
        pinch(root, at[0] + 100, at[1] + 110, 140, 5);
        assertEquals(12, field(list, "rowHeight"));
        assertEquals(12, PlayerSettings.getPlaylistFont(a));
    }

    /**
     * Laying the bar out 800 px wide picks the bar image whose width equals the decoded playbar
     * drawable and redraws into an 800 px buffer.
     */
    @Test
    public void rules_playerBarDrawnAgainAtANewSize() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        PlayerBar bar = a.playerBar;
        assertEquals(0f, bar.progress, 0f);
        // a width nearer 800 than 480 takes the 800-wide design, and the bar is drawn with it
        bar.layout(0, bar.getTop(), 800, bar.getTop() + bar.computeSize(800)[0]);
        Bitmap image = (Bitmap) field(bar, "barImage");
        assertEquals(android.graphics.BitmapFactory.decodeResource(a.getResources(), R.drawable.playbar).getWidth(), image.getWidth());
        Bitmap buffer = (Bitmap) field(bar, "barBuffer");
        assertEquals(800, buffer.getWidth());
        // A non-zero pixel in the middle of the buffer shows the bar was actually drawn at the new
        // size.
        assertNotEquals(0, buffer.getPixel(400, buffer.getHeight() / 2));
    }

    /**
     * Confirming an empty name changes nothing: the queue, the dialog title and the page keep the
     * old name.
     */
    @Test
    public void harmlessMistake_anEmptyPlaylistNameIsIgnored() throws Exception {
        MosaicPlayerActivity a = startWithSongs().get();
        a.getCurrentView().editButton.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.btRenamePL).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Playlist 1", a.playerManager.getPlayer().getCurrentPlaylist().getName());
        assertEquals("Playlist 1", ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Playlist 1", text(a.getCurrentView().playlistNameView.marquee));
    }

    // ---- helpers ----

    /** The start, then Amber Lane's three songs added from the library and back on the player screen. */
    ActivityController<MosaicPlayerActivity> startWithSongs() throws Exception {
        // The songs are added while the screen is running; the stop/restart cycle lets the screen
        // pick them up as after a trip to the library.
        ActivityController<MosaicPlayerActivity> c = Start.launch();
        addArtist(c.get(), 1);
        backFromLibrary(c);
        settle();
        return c;
    }

    /** Adds every song of the artist with media-store id artistId, the way the library's add-to-queue does. */
    static void addArtist(MosaicPlayerActivity activity, int artistId) {
        // Kind 1 marks an artist entry; only selected entries count for the add, so the flag is
        // set.
        SongInfo artist = new SongInfo();
        artist.kind = 1;
        artist.artistIndex = artistId;
        artist.selected = true;
        ArrayList<SongInfo> list = new ArrayList<SongInfo>();
        list.add(artist);
        activity.playerManager.getPlayer().addItems(activity, list);
    }

    static void backFromLibrary(ActivityController<MosaicPlayerActivity> c) throws Exception {
        // Replays the lifecycle of returning from another screen without destroying the activity,
        // then runs the pending work.
        c.pause().stop().restart().start().resume();
        Start.settle();
    }

    /** Closes the screen and the service, so the hub is let go, and launches the screen again. */
    MosaicPlayerActivity restart(ActivityController<MosaicPlayerActivity> c) throws Exception {
        // The activity is destroyed before the service, and both must be gone before the check
        // that no app controller instance remains.
        c.pause().stop().destroy();
        if (service != null) {
            service.destroy();
            service = null;
        }
        // A leftover instance would mean the relaunch reuses old state instead of building it
        // afresh.
        assertNull(AppController.peekInstance());
        MosaicPlayerActivity a = Robolectric.buildActivity(MosaicPlayerActivity.class).setup().get();
        settle();
        return a;
    }

    /** Start.settle(), and again after each round of service commands. */
    void settle() throws Exception {
        // Each service command may post more looper work and send further commands, so the loop
        // repeats until a round delivers none.
        do {
            Start.settle();
        } while (runService());
    }

    /** Runs the commands sent to the playback service, creating it on the first one, as the system does. */
    boolean runService() {
        Application app = RuntimeEnvironment.getApplication();
        boolean ran = false;
        Intent intent;
        // Drains every intent sent with startService since the last call; the first one also
        // creates the service.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(MosaicPlayerService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
            ran = true;
        }
        return ran;
    }

    /** Starts the current song as the play button of the bar does, with the service running it. */
    void play(MosaicPlayerActivity a) throws Exception {
        // Playback is started through the queue and carried out by the service commands that
        // `settle` delivers.
        a.playerManager.getPlayer().refreshPlayback();
        settle();
        assertTrue(service.get().sessionController.mediaPlayer.isPlaying());
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms of clock time pass in small steps, so the player's own thread keeps up. */
    static void pass(long ms) throws InterruptedException {
        // 100 ms of looper time per step with a 5 ms real sleep: 5000 ms is 50 steps and about a
        // quarter of a second of real time for the player's thread.
        for (long t = 0; t < ms; t += 100) {
            idle(100);
            Thread.sleep(5);
        }
    }

    static void frames(Activity a, int n) throws Exception {
        for (int i = 0; i < n; i++) {
            frame(a);
        }
    }

    /** One display frame: the window is drawn at the frame time, as the screen does, and 16 ms pass. */
    static void frame(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Views that animate read the frame time from the attach info's drawing time, which is set
        // here to the current uptime before drawing.
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        // The whole window is drawn into an off-screen bitmap of its own size, so onDraw code runs
        // as on a real frame.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        idle(16);
    }

    static void tap(View view, float x, float y, long holdMs) {
        // Down and up share one down time; the up's event time is holdMs later, which makes a 600
        // ms hold read as a long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of rect, given in the coordinates of view, through the activity's window. */
    static void tapIn(MosaicPlayerActivity a, View view, Rect rect) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The rectangle's centre is shifted by the view's position in the window, since the tap is
        // sent to the decor view.
        tap(a.getWindow().getDecorView(), at[0] + rect.exactCenterX(), at[1] + rect.exactCenterY(), 50);
    }

    static void swipe(View view, float fromX, float toX, float y) {
        // Five moves 10 ms apart and the up at 60 ms make a quick swipe; 250 to 50 passes x 210,
        // 170, 130, 90 and 50.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A slow vertical drag (no fling). */
    static void drag(View view, float x, float fromY, float toY) {
        // Ten moves 100 ms apart and the up at 1.5 s keep the speed low so the list only scrolls
        // and does not fling.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Two fingers on the view at x, spread vertically around y from gap to gap2 apart. */
    static void pinch(View view, float x, float y, float gap, float gap2) {
        // The first finger goes down alone at y - gap/2, the second joins with pointer index 1 in
        // the action, then the gap grows or shrinks in four moves. With gap 20 and gap2 80 the
        // moves use 35, 50, 65 and 80.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y - gap / 2, 0));
        view.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, gap));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(twoFingers(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, x, y, gap + (gap2 - gap) * i / 4));
        }
        view.dispatchTouchEvent(twoFingers(t, t + 100, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, gap2));
        // The last finger lifts where pointer 0 ended, half the final gap above y.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - gap2 / 2, 0));
    }

    static MotionEvent twoFingers(long down, long time, int action, float x, float y, float gap) {
        // Pointer 0 sits gap/2 above y and pointer 1 gap/2 below, both at the same x with ids 0
        // and 1.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = y + (i == 0 ? -gap / 2 : gap / 2);
        }
        // Two pointers with meta and button state 0, precision 1 on both axes, and device, edge
        // flags, source and flags all 0.
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static void pickOption(MosaicPlayerActivity a, View button, int row) {
        // The button opens an options dialog; the chosen row is clicked in its list and the looper
        // runs what the click posted.
        button.performClick();
        OptionsDialog menu = (OptionsDialog) ShadowDialog.getLatestDialog();
        shadowOf(menu.listView).performItemClick(row);
        idle(0);
    }

    /** Picks a row of the latest list dialog and returns the activity it opened. */
    static Intent pickRow(Activity a, int row) {
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu.getListView()).performItemClick(row);
        idle(0);
        // Null when the row opened another dialog instead of an activity.
        return shadowOf(a).getNextStartedActivity();
    }

    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Consumes the next started activity, so repeated calls report successive starts; null
        // when nothing was started.
        return next == null ? null : next.getComponent().getShortClassName();
    }

    static boolean[] selection(Playlist playlist) {
        // One flag per playlist item, in the playlist's order.
        boolean[] out = new boolean[playlist.songs.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((PlaylistItemDao) playlist.songs.get(i)).selected;
        }
        return out;
    }

    static String titles(ListView list) {
        StringBuilder b = new StringBuilder();
        // Reads the adapter, not the playlist, so the result follows the filter; every title ends
        // with ';', giving "" for an empty list.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            b.append(((PlaylistItemDao) list.getAdapter().getItem(i)).title).append(';');
        }
        return b.toString();
    }

    static String text(MarqueeTextDrawer d) throws Exception {
        // The text is held in a private field of the drawer, read by reflection.
        Field f = MarqueeTextDrawer.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(d);
    }

    /** The picture an artwork view received from the artwork library, or null. */
    static Object picture(View artworkView) throws Exception {
        Object ref = field(artworkView, "receivedBitmapRef");
        // The bitmap is held weakly, so the reference yields null once the bitmap has been
        // collected.
        return ref == null ? null : ((WeakReference<?>) ref).get();
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up to Object, so the subclass's field wins when a
        // superclass declares the same name.
        for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // No class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
