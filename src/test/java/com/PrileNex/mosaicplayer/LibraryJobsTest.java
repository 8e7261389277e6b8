/*
 * Checks the library screen's user jobs and then the rules they rest on. setUp launches the app,
 * and openLibrary clicks a player view and hands the started intent to a LibraryActivity built in
 * the system's pause, create and stop order. After each action, frames advances the main looper
 * and draws the window by hand so layout animations finish, while filtered also waits for
 * filtering done on a worker thread. The row, label and header helpers turn the grid's adapter
 * entries into text, so asserts compare what is on screen as strings. The rule tests call the
 * browser pages, EntrySorter, LibraryFilter and PlaybackQueue.addItems directly.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.playback.PlaybackQueue;
import com.PrileNex.mosaicplayer.playback.Playlist;
import com.PrileNex.mosaicplayer.playback.PlaylistItemDao;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library screen's jobs (issue 15), each run from the start (Start.launch) and reaching
 * LibraryActivity from the player page as a user does, then the rules they rest on. The catalogue
 * is stubs/test/catalogue.tsv: 4 artists, 6 albums, 4 genres, 7 songs in Music/ARTIST/ALBUM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryJobsTest {
    /**
     * Built once in setUp and destroyed in tearDown.
     */
    private ActivityController<MosaicPlayerActivity> playerController;
    private MosaicPlayerActivity player;
    /**
     * Null whenever the library is not on show; backToPlayer clears it so tearDown doesn't destroy
     * the screen twice.
     */
    private ActivityController<LibraryActivity> libraryController;
    private LibraryActivity library;
    /**
     * Null unless a test ran the started services; tearDown destroys it only when set.
     */
    private ServiceController<MosaicPlayerService> service;

    @Before
    public void setUp() throws Exception {
        playerController = Start.launch();
        player = playerController.get();
    }

    /** Ends what the test started, so the AppController hub is released and no receiver stays. */
    @After
    public void tearDown() {
        // The library goes first, then the service, then the player. The final assert proves no
        // reference to the AppController hub outlived them.
        if (libraryController != null)
            libraryController.pause().stop().destroy();
        if (service != null)
            service.destroy();
        playerController.pause().stop().destroy();
        assertEquals(null, AppController.peekInstance());
    }

    // ---- the user's side ----

    /** The player page on show. */
    private PlayerView page() {
        return player.currentView;
    }

    private PlaybackQueue queue() {
        // Reads the queue through the hub so it is the same PlaybackQueue the library and player
        // share.
        return AppController.getInstance(player).getPlayer();
    }

    /** Clicks a player-side view that starts the library, then does the system's part. */
    private void openLibrary(View button) throws Exception {
        button.performClick();
        libraryStarted();
    }

    private void libraryStarted() throws Exception {
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(LibraryActivity.class.getName(), intent.getComponent().getClassName());
        playerController.pause();
        // setup alone does not report window focus, so focus is given before the first frames are
        // drawn.
        libraryController = Robolectric.buildActivity(LibraryActivity.class, intent).setup();
        libraryController.windowFocusChanged(true);
        playerController.stop();
        library = libraryController.get();
        frames();
    }

    /** The library finished itself: the system brings the player back and ends the library. */
    private void backToPlayer() throws Exception {
        // Fails if the library did not finish on its own. The steps after this only do the
        // system's part of going back.
        assertTrue(library.isFinishing());
        libraryController.pause();
        playerController.restart().resume();
        libraryController.stop().destroy();
        libraryController = null;
        library = null;
        Start.settle();
    }

    /**
     * The display's part: the clock runs and the window is drawn frame by frame while anything
     * animates, so the library's layout animations (and the listeners that end navigation) run
     * to their end. Robolectric draws no frames itself, so the frame time views animate by
     * (AttachInfo.mDrawingTime, which ViewRootImpl sets when it draws) is set here.
     */
    private void frames() throws Exception {
        // Draws at most 30 passes, each after 100 ms of looper time. The first pass always draws,
        // so a just-started animation gets a start time, and the loop stops as soon as nothing
        // animates. The bitmap has the decor's size and only serves as a target for draw.
        View root = (library != null ? library : player).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (i > 0 && !animating(root))
                break;
            // mDrawingTime is set to the current clock before each draw, since the animations read
            // their time from it.
            Object info = attachInfo.get(root);
            Field time = info.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(info, SystemClock.uptimeMillis());
            root.draw(new Canvas(bitmap));
        }
    }

    /**
     * Counts a view as animating while its own animation has not ended. It also counts any group
     * that has a layout animation set and at least one child, so frames keeps drawing until that
     * animation is removed or the 30 passes run out.
     */
    private static boolean animating(View v) {
        if (v.getAnimation() != null && !v.getAnimation().hasEnded())
            return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            if (g.getLayoutAnimation() != null && g.getChildCount() > 0)
                return true;
            for (int i = 0; i < g.getChildCount(); i++)
                if (animating(g.getChildAt(i)))
                    return true;
        }
        return false;
    }

    /** The list filters on a worker thread, then publishes on the main thread. */
    private void filtered() throws Exception {
        // Thread.sleep is wall-clock time, which gives the worker thread real time to filter; the
        // idle then runs the result it posted. Ten rounds give about 200 ms before the final
        // frames.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        frames();
    }

    /** The first line a row shows for its entry. */
    private static String label(SongInfo s) {
        // Kind 1 shows the artist, kind 2 the album, kind 3 the genre, and every other kind the
        // name. An album entry with a negative albumIndex is the per-artist "All songs" entry.
        return s.kind == 1 ? s.artist : s.kind == 2 ? (s.albumIndex < 0 ? "All songs" : s.album) : s.kind == 3 ? s.genre : s.name;
    }

    /** What the grid lists, in order. */
    private String shown() {
        // A grid with no adapter reads as "[]".
        ArrayList<String> labels = new ArrayList<>();
        GridView grid = library.gridView;
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            labels.add(label((SongInfo) grid.getAdapter().getItem(i)));
        return labels.toString();
    }

    /** The header: the level's label, and its second line when shown. */
    private String header() {
        // The second line is joined with " / " only when visible; for example, an album level
        // reads as "artist / album".
        TextView second = (TextView) library.findViewById(R.id.path2);
        return ((TextView) library.findViewById(R.id.path)).getText()
                + (second.getVisibility() == View.VISIBLE ? " / " + second.getText() : "");
    }

    /** The grid's row for the entry with this label, scrolled into view. */
    private View row(String text) throws Exception {
        // Takes the first entry whose label matches and fails with the whole list when none does.
        // setSelection scrolls that entry into view, and the child is indexed from the first
        // visible position; for example, position 7 with 5 first visible is child 2.
        GridView grid = library.gridView;
        int pos = -1;
        for (int i = 0; i < grid.getAdapter().getCount() && pos < 0; i++)
            if (text.equals(label((SongInfo) grid.getAdapter().getItem(i))))
                pos = i;
        assertTrue(text + " not in " + shown(), pos >= 0);
        grid.setSelection(pos);
        frames();
        return grid.getChildAt(pos - grid.getFirstVisiblePosition());
    }

    private void tap(String text) throws Exception {
        row(text).performClick();
        frames();
    }

    /** Ticks the row's check box (artists, albums, folders, playlists). */
    private void check(String text) throws Exception {
        // Ticking the box selects the entry without opening it, unlike tap, which opens artists
        // and albums.
        row(text).findViewById(R.id.cbSelect).performClick();
        frames();
    }

    private void click(int id) throws Exception {
        library.findViewById(id).performClick();
        frames();
    }

    /** The header path: one level up. */
    private void up() throws Exception {
        // The header acts as the path, and clicking it goes one level up.
        click(R.id.fb_browserheader);
    }

    private void type(String text) throws Exception {
        ((TextView) library.findViewById(R.id.fb_txtfilter)).setText(text);
        filtered();
    }

    /** Opens a browser from the list behind the header picture. */
    private void browser(String name) throws Exception {
        // The header picture opens a dialog with a grid listing the browsers by title.
        click(R.id.fb_browserheaderimg);
        pickInGrid(name);
    }

    /** Picks an entry of the options menu behind the settings button. */
    private void option(String name) throws Exception {
        click(R.id.fb_btnSettings);
        pickInGrid(name);
    }

    private void pickInGrid(String title) throws Exception {
        // Takes the first GridView found in the latest dialog and matches its PendingImage titles.
        // The child at index i stands for position i, which holds while the menu is not scrolled.
        GridView list = findGrid(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((PendingImage) list.getAdapter().getItem(i)).title.equals(title)) {
                list.performItemClick(list.getChildAt(i), i, 0);
                frames();
                return;
            }
        }
        fail(title + " not in the menu");
    }

    /**
     * Searches depth-first and returns the first GridView met, or null when the tree has none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView)
            return (GridView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            GridView g = findGrid(((ViewGroup) v).getChildAt(i));
            if (g != null)
                return g;
        }
        return null;
    }

    /** Picks an entry of the latest list dialog. */
    private void pick(String item) throws Exception {
        // Matches the latest AlertDialog's items by exact text and clicks the first match.
        ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = alert.getItems();
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().equals(item)) {
                alert.clickOnItem(i);
                frames();
                return;
            }
        }
        fail(item + " not in " + Arrays.toString(items));
    }

    /** Presses the positive button of the latest alert. */
    private void confirm() throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frames();
    }

    /** Opens the View dialog, returns the choices it shows (checked ones marked *), clicks the given ones, then OK. */
    private String sortDialog(int... clicks) throws Exception {
        // Reads the buttons in a fixed order, listing only those shown, with "Sort by " removed
        // and "*" on checked ones. The clicks happen after the read, so the string shows the state
        // before them, and closing the dialog applies them. Every shown id must be a
        // CompoundButton for the cast to work.
        option("View");
        Dialog d = ShadowDialog.getLatestDialog();
        String choices = "";
        int[] ids = {R.id.sort_track, R.id.sort_title, R.id.sort_numalbums, R.id.sort_album, R.id.sort_artist, R.id.sort_length,
                R.id.sort_year, R.id.sort_numsongs, R.id.sort_added, R.id.view_icon, R.id.view_list, R.id.sort_reverse};
        for (int id : ids) {
            TextView b = (TextView) d.findViewById(id);
            if (b.isShown())
                choices += (choices.isEmpty() ? "" : ", ") + b.getText().toString().replace("Sort by ", "")
                        + (((android.widget.CompoundButton) b).isChecked() ? "*" : "");
        }
        for (int id : clicks)
            d.findViewById(id).performClick();
        d.findViewById(R.id.sort_close).performClick();
        frames();
        return choices;
    }

    private String selectionBar() {
        // Reads for example "select bar: 7 items selected"; " + Menu" is added only when both the
        // bottom bar and its details button are visible.
        return (library.upperSelectBar.getVisibility() == View.VISIBLE ? "select bar: " : "no select bar: ")
                + ((TextView) library.findViewById(R.id.tvseldata)).getText()
                + (library.bottomBar.getVisibility() == View.VISIBLE && library.libDetailsButton.getVisibility() == View.VISIBLE ? " + Menu" : "");
    }

    private ArrayList<String> titles(Playlist playlist) {
        ArrayList<String> titles = new ArrayList<>();
        // A playlist's songs are PlaylistItemDao objects; their titles give the queue's order.
        for (Object o : playlist.songs)
            titles.add(((PlaylistItemDao) o).title);
        return titles;
    }

    // ---- the jobs ----

    @Test
    public void job1OpenPlainForArtistForAlbumAndReturn() throws Exception {
        openLibrary(page().playButton);
        // The play button opens the library on the artist browser at its root.
        assertSame(library.artistBrowser, library.currentBrowser);
        assertEquals("4 artists", header());
        assertEquals("[Amber Lane, Kofi Mensah Trio, Northwind Choir, Sigrún Æsa]", shown());
        // Ticking an artist, adding it and picking "Player" from the options closes the library.
        // The page then shows the added artist's first song.
        check("Amber Lane");
        click(R.id.tvseladd);
        option("Player");
        backToPlayer();
        assertEquals("Lanterns Over Water", page().displayedSong.title);

        page().artworkView.performClick();
        // The artwork's "Jump to album" opens the library straight at that song's album level.
        pick("Jump to album");
        libraryStarted();
        assertEquals("Amber Lane / Paper Lanterns", header());
        assertEquals("[Lanterns Over Water, Small Hours]", shown());
        // Back from a jump finishes the library rather than going up a level.
        library.onBackPressed();
        backToPlayer();

        page().albumArtView.performClick();
        pick("Jump to artist");
        libraryStarted();
        assertEquals("Amber Lane", header());
        assertEquals("[All songs, Greatest Hits, Paper Lanterns]", shown());
        library.onBackPressed();
        backToPlayer();
    }

    @Test
    public void job2ElevenBrowsersAndTheirLevels() throws Exception {
        PlayerDatabase stats = AppController.getInstance(player).getDatabase();
        // The statistics are set before the library opens so the Most played, Rating and Songs
        // with markers browsers have entries.
        stats.setRating(5, 4);         // Salt & Stone
        stats.setRating(1, 2);         // Lanterns Over Water
        stats.addPlayTime(7, 60000);   // Dusk Road
        stats.addPlayTime(1, 20000);
        stats.addCuePoint(4, 60000, 243000); // Cold Harbour
        openLibrary(page().playButton);
        tap("Amber Lane");
        assertEquals("Amber Lane: [All songs, Greatest Hits, Paper Lanterns]", header() + ": " + shown());
        tap("Paper Lanterns");
        assertEquals("Amber Lane / Paper Lanterns: [Lanterns Over Water, Small Hours]", header() + ": " + shown());
        up();
        // The "All songs" entry lists every song of the artist across albums. Two ups from there
        // lead back to the root.
        tap("All songs");
        assertEquals("[Lanterns Over Water, Paper Boats, Small Hours]", shown());
        up();
        up();
        assertEquals("4 artists", header());

        browser("Albums");
        assertEquals("6 albums: [Greatest Hits, Greatest Hits, Highlife at Dusk, Norðurljós, Paper Lanterns, Salt & Stone]",
                header() + ": " + shown());
        // the new tiles come in to full size, not left as small as the old ones went out
        Transformation tileEnd = new Transformation();
        // Sampled a minute ahead, the first new tile's animation has ended; an identity matrix
        // means it ends at full size.
        library.gridView.getChildAt(0).getAnimation().getTransformation(SystemClock.uptimeMillis() + 60000, tileEnd);
        assertTrue(tileEnd.getMatrix().isIdentity());
        tap("Highlife at Dusk");
        assertEquals("Highlife at Dusk: [Dusk Road]", header() + ": " + shown());
        up();

        browser("Folders");
        // The folder browser's root is the Music folder on external storage, and its header shows
        // the path.
        String music = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
        assertEquals(music + ": [Amber Lane, Kofi Mensah Trio, Northwind Choir, Sigrún Æsa]", header() + ": " + shown());
        tap("Northwind Choir");
        assertEquals("[Greatest Hits, Salt & Stone]", shown());
        tap("Greatest Hits");
        assertEquals(music + "/Northwind Choir/Greatest Hits: [Cold Harbour]", header() + ": " + shown());
        up();
        up();
        assertEquals(music, header());

        browser("All songs");
        assertEquals("7 songs: [Cold Harbour, Dusk Road, Lanterns Over Water, Ljósið, Paper Boats, Salt & Stone, Small Hours]",
                header() + ": " + shown());
        browser("Most played");
        // Only songs with play time are listed, the longer played first.
        assertEquals("2 songs: [Dusk Road, Lanterns Over Water]", header() + ": " + shown());

        browser("Genre");
        assertEquals("4 genres: [Choral, Electronic, Folk, Jazz]", header() + ": " + shown());
        tap("Folk");
        assertEquals("Folk: [Greatest Hits, Paper Lanterns]", header() + ": " + shown());
        tap("Greatest Hits");
        assertEquals("Folk / Greatest Hits: [Paper Boats]", header() + ": " + shown());
        up();
        up();
        assertEquals("4 genres", header());

        browser("Rating");
        // Only rated songs are listed, the higher rating first.
        assertEquals("2 songs: [Salt & Stone, Lanterns Over Water]", header() + ": " + shown());
        browser("Songs with markers");
        assertEquals("1 song: [Cold Harbour]", header() + ": " + shown());
        browser("Recently added");
        assertEquals("7 songs: [Dusk Road, Ljósið, Salt & Stone, Cold Harbour, Paper Boats, Small Hours, Lanterns Over Water]",
                header() + ": " + shown()); // newest first
        browser("PlayList");
        assertEquals("0 playlists: []", header() + ": " + shown());
        // An empty query gives an empty list and a header of "0 results".
        browser("Search");
        assertSame(library.searchBrowser, library.currentBrowser);
        assertEquals("0 results: []", header() + ": " + shown());
    }

    @Test
    public void job3FilterSearchAndSearchBar() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        // "pa" leaves one song: no other title in the catalogue contains it.
        type("pa");
        assertEquals("[Paper Boats]", shown());
        // Clearing empties the box and, once filtered, restores all seven songs.
        click(R.id.fb_clearfilter);
        filtered();
        assertEquals("", ((TextView) library.findViewById(R.id.fb_txtfilter)).getText().toString());
        assertEquals(7, library.gridView.getAdapter().getCount());

        browser("Search");
        // A one-letter query gives no results, while the longer query after it does.
        type("a");
        assertEquals("0 results: []", header() + ": " + shown());
        type("amber");
        // Results are grouped under header rows that carry their own counts. The header's 6 counts
        // only the real entries, not the three group rows.
        assertEquals("6 results: [Artists (1 result), Amber Lane, Albums (2 results), Greatest Hits, Paper Lanterns,"
                + " Songs (3 results), Lanterns Over Water, Small Hours, Paper Boats]", header() + ": " + shown());
        // Tapping an artist result leaves search for the artist browser at that artist.
        tap("Amber Lane");
        assertSame(library.artistBrowser, library.currentBrowser);
        assertEquals("Amber Lane", header());

        assertEquals(View.VISIBLE, library.filterHolder.getVisibility());
        // The toggle hides the filter box. The Search browser shows it anyway, and other browsers
        // follow the toggle again.
        option("Toggle search");
        assertEquals(View.GONE, library.filterHolder.getVisibility());
        browser("Search"); // the search browser always shows its box
        assertEquals(View.VISIBLE, library.filterHolder.getVisibility());
        browser("Albums");
        assertEquals(View.GONE, library.filterHolder.getVisibility());
        option("Toggle search");
        assertEquals(View.VISIBLE, library.filterHolder.getVisibility());
    }

    @Test
    public void job4SortAndViewDialogsKeptPerLevel() throws Exception {
        openLibrary(page().playButton);
        // Choices depend on the level; the artist root offers album and song counts and the view
        // modes. Picking number of songs and List reorders the artists and switches to list rows.
        assertEquals("title*, number of albums, number of songs, date added, Tiles*, List, Remember for this folder",
                sortDialog(R.id.sort_numsongs, R.id.view_list));
        assertEquals("[Amber Lane, Northwind Choir, Kofi Mensah Trio, Sigrún Æsa]", shown());
        assertTrue(library.gridView.getChildAt(0) instanceof android.widget.LinearLayout); // list rows, not tiles
        tap("Amber Lane");
        // At an artist's albums, year replaces number of albums. Sorting by year puts the "All
        // songs" entry last.
        assertEquals("title*, year, number of songs, date added, Tiles*, List, Remember for this folder",
                sortDialog(R.id.sort_year));
        assertEquals("[Greatest Hits, Paper Lanterns, All songs]", shown());
        tap("Paper Lanterns");
        // At an album's songs the choices are song fields and no view modes. Length reversed puts
        // the longer song first.
        assertEquals("track number, title*, album, artist, length, year, date added, Remember for this folder",
                sortDialog(R.id.sort_length, R.id.sort_reverse));
        assertEquals("[Small Hours, Lanterns Over Water]", shown());
        up();
        up();
        assertEquals("[Amber Lane, Northwind Choir, Kofi Mensah Trio, Sigrún Æsa]", shown());
        // Going back up shows the root's own choices kept: number of songs and List are still
        // checked.
        assertEquals("title, number of albums, number of songs*, date added, Tiles, List*, Remember for this folder", sortDialog());
        tap("Northwind Choir");
        // The year sort chosen under one artist also applies at another artist's album level.
        assertEquals("[Greatest Hits, Salt & Stone, All songs]", shown()); // the year kept for this level

        browser("Genre"); // not sorted by mode at its root: only the order can be turned
        // Only the order-reversing button is shown, and it turns the genres from A to Z into Z to
        // A.
        assertEquals("Remember for this folder", sortDialog(R.id.sort_reverse));
        assertEquals("[Jazz, Folk, Electronic, Choral]", shown());
        browser("Albums");
        // Sorting by date added gives an order unlike the title order.
        assertEquals("title*, artist, year, number of songs, date added, Tiles*, List, Remember for this folder",
                sortDialog(R.id.sort_added));
        assertEquals("[Highlife at Dusk, Norðurljós, Salt & Stone, Greatest Hits, Greatest Hits, Paper Lanterns]", shown());
    }

    @Test
    public void job5SelectSelectAllCancelAndAddToQueue() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        tap("Dusk Road");
        // Tapping a song selects it, and the bar shows its title with the details menu.
        assertEquals("select bar: Dusk Road + Menu", selectionBar());
        tap("Ljósið"); // a song tap selects that song alone
        assertEquals("select bar: Ljósið + Menu", selectionBar());
        // Select all counts every entry in the level, seven songs, and the Menu part is dropped.
        click(R.id.tvselall);
        assertEquals("select bar: 7 items selected", selectionBar());
        click(R.id.tvselcancel);
        assertEquals(View.GONE, library.upperSelectBar.getVisibility());
        assertEquals(View.GONE, library.bottomBar.getVisibility());
        // Cancelling hides both bars and clears every entry's selection.
        assertEquals(0, library.searchItems.stream().filter(o -> ((SongInfo) o).isSelected()).count());

        tap("Ljósið");
        // Adding one song creates "Playlist 1"; adding the two ticked albums appends their songs
        // after it, in album order.
        click(R.id.tvseladd);
        browser("Albums");
        check("Paper Lanterns");
        check("Salt & Stone");
        assertEquals("select bar: 2 items selected", selectionBar());
        click(R.id.tvseladd);
        assertEquals(View.GONE, library.upperSelectBar.getVisibility());
        browser("PlayList");
        assertEquals("1 playlist: [Playlist 1]", header() + ": " + shown());
        tap("Playlist 1");
        assertEquals("Playlist 1: [Ljósið, Lanterns Over Water, Small Hours, Salt & Stone]", header() + ": " + shown());
        up();
        library.onBackPressed();
        backToPlayer();
        // Back on the player, the page's playlist and song list hold the same four songs.
        assertEquals("[Ljósið, Lanterns Over Water, Small Hours, Salt & Stone]", titles(page().playbackController.getPlaylist()).toString());
        assertEquals(4, page().songList.getRowCount());
    }

    @Test
    public void job6PreviewFromTheRowArrow() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        // The row's arrow starts a preview. Running the services lets playback begin, and the
        // bottom bar shows the preview bar with the song's title and detail.
        row("Dusk Road").findViewById(R.id.fb_arrow).performClick();
        service = Start.runStartedServices(service);
        frames();
        assertEquals(View.VISIBLE, library.bottomBar.getVisibility());
        assertEquals(View.VISIBLE, library.findViewById(R.id.previewbar).getVisibility());
        assertEquals("Dusk Road", ((TextView) library.findViewById(R.id.previewTitle)).getText().toString());
        assertEquals("Kofi Mensah Trio", ((TextView) library.findViewById(R.id.previewDetail)).getText().toString());

        // Four seconds of clock pass, with settles in between. The progress field is a fraction of
        // the song, so it stays above 0 and below 0.1.
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Start.settle();
        }
        HSeekBar seek = (HSeekBar) library.findViewById(R.id.seek);
        Field progress = HSeekBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertTrue("progress shown", progress.getFloat(seek) > 0 && progress.getFloat(seek) < 0.1f);

        long now = SystemClock.uptimeMillis();
        // The track is inset by half the bar's height at each end, so x is its middle. The seek
        // then lands at half the song, 156000 ms give or take 1000.
        float x = seek.getHeight() / 2f + (seek.getWidth() - seek.getHeight()) * 0.5f;
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, seek.getHeight() / 2f, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, seek.getHeight() / 2f, 0));
        service = Start.runStartedServices(service);
        assertEquals(156000, queue().getPosition(), 1000);

        // Adding the preview puts the song into the current playlist, ends the temporary item and
        // hides the bar.
        click(R.id.previewadd);
        service = Start.runStartedServices(service);
        frames();
        assertEquals("[Dusk Road]", titles(queue().getCurrentPlaylist()).toString());
        assertFalse(queue().hasTempItem());
        assertEquals(View.GONE, library.bottomBar.getVisibility());

        row("Ljósið").findViewById(R.id.fb_arrow).performClick();
        service = Start.runStartedServices(service);
        frames();
        // Tapping the bar ends the preview without adding anything.
        click(R.id.previewbar); // a tap on the bar ends the preview
        service = Start.runStartedServices(service);
        frames();
        assertFalse(queue().hasTempItem());
        assertEquals(View.GONE, library.bottomBar.getVisibility());
    }

    @Test
    public void job7ItemMenus() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        tap("Small Hours");
        // Song selected, the details button's "Jump to artist" opens the artist browser at that
        // artist's level.
        click(R.id.bt_libdetails);
        pick("Jump to artist");
        assertEquals("Amber Lane: [All songs, Greatest Hits, Paper Lanterns]", header() + ": " + shown());
        browser("All songs");
        tap("Small Hours");
        click(R.id.bt_libdetails);
        pick("Jump to album");
        assertEquals("Amber Lane / Paper Lanterns: [Lanterns Over Water, Small Hours]", header() + ": " + shown());
        tap("Small Hours");
        click(R.id.bt_libdetails);
        pick("Jump to folder");
        // "Jump to folder" moves to the folder browser, at the song's folder.
        assertSame(library.folderBrowser, library.currentBrowser);
        assertTrue(header(), header().endsWith("Music/Amber Lane/Paper Lanterns"));
        tap("Small Hours");
        click(R.id.bt_libdetails);
        pick("Share");
        // Share starts a chooser; the ACTION_SEND inside carries the song's file as EXTRA_STREAM.
        Intent send = shadowOf(library).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String file = ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
        assertTrue(file, file.endsWith("Music/Amber Lane/Paper Lanterns/02 Small Hours.mp3"));

        tap("Small Hours");
        click(R.id.bt_libdetails);
        pick("Delete");
        // Deleting after confirmation removes the file and its MediaStore row, and the library
        // goes up one level.
        confirm();
        Start.settle();
        frames();
        assertFalse(new File(file).exists());
        assertTrue(header(), header().endsWith("Music/Amber Lane")); // a delete goes up a level
        assertEquals("[Greatest Hits, Paper Lanterns]", shown());
        try (android.database.Cursor c = library.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "title=?", new String[] {"Small Hours"}, null)) {
            assertEquals(0, c.getCount());
        }

        browser("Artist");
        // The two ups take the artist browser back to its root from wherever it was left.
        up();
        up();
        check("Amber Lane");
        click(R.id.bt_libdetails);
        pick("Show artist info");
        Intent info = shadowOf(library).getNextStartedActivity();
        assertEquals(LibraryDisplayActivity.class.getName(), info.getComponent().getClassName());
        // Artist info opens LibraryDisplayActivity with type 1 and the artist's name; album info
        // below uses type 2.
        assertEquals(1, info.getIntExtra("type", -1));
        assertEquals("Amber Lane", info.getStringExtra("artist"));
        click(R.id.bt_libdetails);
        pick("Manage picture");
        // "Manage picture" then "Choose from Internet" starts ImageBrowserActivity for the ticked
        // artist.
        pick("Choose from Internet");
        Intent images = shadowOf(library).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), images.getComponent().getClassName());
        assertEquals("Amber Lane", images.getStringExtra("artist"));
        click(R.id.tvselcancel);
        tap("Amber Lane");
        check("Paper Lanterns");
        click(R.id.bt_libdetails);
        pick("Show album info");
        info = shadowOf(library).getNextStartedActivity();
        assertEquals(2, info.getIntExtra("type", -1));
        assertEquals("Paper Lanterns", info.getStringExtra("album"));
        // Adding the ticked album creates "Playlist 1" for the playlist steps below.
        click(R.id.tvseladd); // makes "Playlist 1"

        browser("PlayList");
        check("Playlist 1");
        click(R.id.bt_libdetails);
        pick("Rename playlist");
        EditText name = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        name.setText("Evening");
        confirm();
        // A rename changes both the list and the queue's current playlist.
        assertEquals("[Evening]", shown());
        assertEquals("Evening", queue().getCurrentPlaylist().getName());
        click(R.id.bt_libdetails);
        pick("Delete playlist");
        confirm();
        assertEquals("0 playlists: []", header() + ": " + shown());
        // Once its playlist is deleted, the queue falls back to "New playlist".
        assertEquals("New playlist", queue().getCurrentPlaylist().getName());
    }

    @Test
    public void job8RefreshAfterMediaScan() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        Application app = RuntimeEnvironment.getApplication();
        Uri volume = Uri.parse("file://" + Environment.getExternalStorageDirectory());
        // The scanner's start broadcast shows a ProgressDialog. Removing a MediaStore row plays
        // the scanner's part, and the finished broadcast closes the dialog and reloads.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_STARTED, volume));
        frames();
        Dialog scanning = ShadowDialog.getLatestDialog();
        assertTrue(scanning instanceof ProgressDialog && scanning.isShowing());
        // the scanner finds that a file went
        app.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title=?", new String[] {"Ljósið"});
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, volume));
        frames();
        assertFalse(scanning.isShowing());
        assertEquals("6 songs", header());
        assertFalse(shown().contains("Ljósið"));
        browser("Artist");
        // The reload drops the deleted song and also the one artist left with no songs.
        assertEquals("3 artists: [Amber Lane, Kofi Mensah Trio, Northwind Choir]", header() + ": " + shown());
    }

    @Test
    @Config(qualifiers = "h360dp") // a small screen, so the album tiles scroll
    public void job9KeepsItsPlace() throws Exception {
        openLibrary(page().playButton);
        browser("Albums");
        // Scrolled down by part of a row (item 0 still in view), the first tile fully in view is
        // opened, then the level above comes back where it was left.
        library.gridView.scrollListBy(76);
        frames();
        int first = library.gridView.getFirstVisiblePosition();
        int top = library.gridView.getChildAt(0).getTop();
        assertTrue(top < 0);
        View tile = library.gridView.getChildAt(2);
        assertTrue(tile.getTop() >= 0);
        tile.performClick();
        frames();
        assertEquals("Highlife at Dusk: [Dusk Road]", header() + ": " + shown());
        up();
        // Up must restore both the first visible position and its pixel offset.
        assertEquals(first, library.gridView.getFirstVisiblePosition());
        assertEquals(top, library.gridView.getChildAt(0).getTop());

        // Each browser keeps its level, and reopening the library returns to the last browser
        // used. The Albums browser is still at the album opened before.
        tap("Norðurljós");
        browser("Genre");
        tap("Jazz");
        library.onBackPressed();
        backToPlayer();
        openLibrary(page().playButton);
        assertSame(library.genreBrowser, library.currentBrowser);
        assertEquals("Jazz: [Highlife at Dusk]", header() + ": " + shown());
        browser("Albums");
        assertEquals("Norðurljós: [Ljósið]", header() + ": " + shown());
    }

    // ---- the rules the jobs rest on ----

    private static String labels(ArrayList<?> entries) {
        ArrayList<String> labels = new ArrayList<>();
        for (Object o : entries)
            labels.add(label((SongInfo) o));
        return labels.toString();
    }

    private static SongInfo find(ArrayList<?> entries, String text) {
        for (Object o : entries)
            if (text.equals(label((SongInfo) o)))
                return (SongInfo) o;
        // Throws with every label in the list, so a missing entry shows what was there instead.
        throw new AssertionError(text + " not in " + labels(entries));
    }

    @Test
    public void rulesLevelsOfEachBrowserAndWhereAStalePathLeads() throws Exception {
        openLibrary(page().playButton);
        ArtistBrowserPage artists = library.artistBrowser;
        // Paths are "/artist/album". A single-album artist gets no "All songs" entry, while album
        // -1 lists all of artist 1's songs.
        assertEquals("[Norðurljós]", labels(artists.listEntries("/3"))); // one album: no "All songs" entry
        assertEquals("[Lanterns Over Water, Small Hours, Paper Boats]", labels(artists.listEntries("/1/-1")));
        // A path naming an album that is gone falls back to the artist's level, and a gone artist
        // falls back to the root.
        artists.listEntries("/1/99");
        assertEquals("/1", artists.currentPath); // an album that is gone is dropped
        artists.listEntries("/99/1");
        assertEquals("/", artists.currentPath);
        assertEquals("4 artists", artists.getLabel());

        // A segment that is not a number leaves the album label at its full count.
        library.albumBrowser.listEntries("/x");
        assertEquals("6 albums", library.albumBrowser.getLabel());

        MusicCategoryBrowser genres = library.genreBrowser;
        assertEquals("[Lanterns Over Water, Small Hours, Paper Boats]", labels(genres.listEntries("/g1/-1")));
        genres.listEntries("/g1/99");
        assertEquals("/g1", genres.currentPath);

        FolderBrowser folders = library.folderBrowser;
        String music = new File(Environment.getExternalStorageDirectory(), "Music").getPath();
        // The folder root "/" maps to the Music folder. A folder with no song below it also falls
        // back there.
        folders.listEntries("/");
        assertEquals(music, folders.currentPath);
        folders.listEntries(music + "/Nobody");
        assertEquals(music, folders.currentPath); // no song below it: back at the root
        assertEquals("[Paper Boats]", labels(folders.listEntries(music + "/Amber Lane/Greatest Hits")));

        // A playlist id that does not exist leaves the label at zero playlists.
        library.playlistBrowserPage.listEntries("/77");
        assertEquals("0 playlists", library.playlistBrowserPage.getLabel());
    }

    @Test
    public void rulesSortModes() throws Exception {
        openLibrary(page().playButton);
        ArrayList<?> songs = library.artistBrowser.listEntries("/1/-1"); // Lanterns Over Water, Small Hours, Paper Boats
        SongInfo folder = new SongInfo();
        folder.name = "Live";
        EntrySorter sorter = new EntrySorter(library);
        // Each case names a mode number and what is expected. The non-song entry "Live" stays
        // first in every mode, reversed ones included, except mode 12, where the list keeps its
        // appended order.
        String[] expected = {
                "2 title: [Live, Lanterns Over Water, Paper Boats, Small Hours]",
                "2 title reversed: [Live, Small Hours, Paper Boats, Lanterns Over Water]",
                "4 album: [Live, Paper Boats, Lanterns Over Water, Small Hours]",
                "5 artist: [Live, Lanterns Over Water, Paper Boats, Small Hours]",
                "1 track: [Live, Small Hours, Lanterns Over Water, Paper Boats]",
                "6 length: [Live, Lanterns Over Water, Paper Boats, Small Hours]",
                "7 year: [Live, Paper Boats, Lanterns Over Water, Small Hours]",
                "9 date added: [Live, Paper Boats, Small Hours, Lanterns Over Water]",
                "9 date added reversed: [Live, Lanterns Over Water, Small Hours, Paper Boats]",
                "12 unknown: [Lanterns Over Water, Small Hours, Paper Boats, Live]"};
        for (String e : expected) {
            String[] mode = e.split(" ", 2);
            // A fresh copy with "Live" appended last goes into each case. The assert rebuilds the
            // case's own text, so a failure names the mode.
            ArrayList<Object> sorted = new ArrayList<>(songs);
            sorted.add(folder);
            sorter.sort(sorted, 3, Integer.parseInt(mode[0]), e.contains("reversed"));
            assertEquals(e, mode[0] + " " + mode[1].split(":")[0] + ": " + labels(sorted));
        }
        // the artists root sorts titles by artist (its level count picks the field); equal counts keep their order
        ArrayList<?> artists = library.artistBrowser.listEntries("/");
        // At the root, the artists browser's level count makes title order compare artist names;
        // reversed gives Z to A.
        sorter.sort(artists, library.artistBrowser.getCount(), 2, true);
        assertEquals("[Sigrún Æsa, Northwind Choir, Kofi Mensah Trio, Amber Lane]", labels(artists));
        // Sorting by number of albums from that reversed order shows the sort is stable: artists
        // with equal counts stay in their previous order.
        sorter.sort(artists, 1, 3, false); // number of albums
        assertEquals("[Northwind Choir, Amber Lane, Sigrún Æsa, Kofi Mensah Trio]", labels(artists));
    }

    @Test
    public void rulesFilterMatchesOneFieldPerKind() throws Exception {
        openLibrary(page().playButton);
        SearchCollection all = library.searchBrowser;
        ArrayList<Object> items = new ArrayList<>();
        items.addAll(all.artists);
        items.addAll(all.albums);
        items.addAll(all.genres);
        items.addAll(all.songs);
        // Mixes every kind the library lists: artists, albums, genres, songs, the root folders,
        // and hand-built kind 5, 4 and 6 entries. All of the hand-built entries' names contain
        // "la".
        items.addAll(library.folderBrowser.listEntries("/"));
        SongInfo playlist = new SongInfo();
        playlist.kind = 5;
        playlist.name = "Late night";
        SongInfo genre = new SongInfo();
        genre.kind = 4;
        genre.name = "Latin";
        SongInfo header = new SongInfo();
        header.kind = 6;
        header.name = "Labels";
        items.addAll(Arrays.asList(playlist, genre, header));
        DetailListAdapter adapter = new DetailListAdapter(library.listController, items, false);
        LibraryFilter filter = (LibraryFilter) adapter.getFilter();
        // publishResults is called on the test thread, so no worker is involved here. "LA" matches
        // in any case.
        filter.publishResults("LA", filter.performFiltering("LA"));
        // artists by name, albums by album, folders and playlists by name, songs by title; never genres or headers
        ArrayList<Object> kept = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            kept.add(adapter.getItem(i));
        // Artists match by artist name, albums by album, songs by title, and folders and playlists
        // by name. The kind 3, 4 and 6 entries are dropped even though their names contain "la";
        // the artist's name appears twice, once as the artist and once as its folder.
        assertEquals("[Amber Lane, Paper Lanterns, Lanterns Over Water, Amber Lane, Late night]", labels(kept));
        filter.publishResults("", filter.performFiltering(""));
        // An empty query brings back every entry.
        assertEquals(items.size(), adapter.getCount());
    }

    @Test
    public void rulesWhatAddToQueueExpands() throws Exception {
        openLibrary(page().playButton);
        ArrayList<Object> list = new ArrayList<>();
        list.add(find(library.artistBrowser.listEntries("/"), "Northwind Choir"));
        list.add(find(library.albumBrowser.listEntries("/"), "Paper Lanterns"));
        list.add(find(library.folderBrowser.listEntries("/"), "Kofi Mensah Trio"));
        list.add(find(library.genreBrowser.listEntries("/"), "Electronic"));
        ArrayList<?> songs = library.searchBrowser.songs;
        list.add(find(songs, "Ljósið"));
        list.add(find(songs, "Paper Boats"));
        // Every entry but the last is selected. Paper Boats stays unselected, so it must not be
        // added.
        for (int i = 0; i < list.size() - 1; i++)
            ((SongInfo) list.get(i)).selected = true; // Paper Boats stays unselected

        assertTrue(queue().addItems(library, list));
        // artists, albums and folders expand first, then the songs; genres and unselected entries add nothing
        assertEquals("[Cold Harbour, Salt & Stone, Lanterns Over Water, Small Hours, Dusk Road, Ljósið]",
                titles(queue().getCurrentPlaylist()).toString());

        // with duplicates off, a song already queued is skipped
        android.preference.PreferenceManager.getDefaultSharedPreferences(library).edit()
                .putBoolean(library.getString(R.string.key_duplicates), false).commit();
        ((SongInfo) list.get(5)).selected = true;
        queue().addItems(library, new ArrayList<>(list.subList(4, 6)));
        assertEquals("[Cold Harbour, Salt & Stone, Lanterns Over Water, Small Hours, Dusk Road, Ljósið, Paper Boats]",
                titles(queue().getCurrentPlaylist()).toString());
    }

    /** A harmless mistake the code checks for: a filter that matches nothing. */
    @Test
    public void aFilterThatMatchesNothingEmptiesTheLevelUntilCleared() throws Exception {
        openLibrary(page().playButton);
        browser("All songs");
        type("zzz");
        // The header keeps the level's full count of seven while the filtered list is empty.
        assertEquals("7 songs: []", header() + ": " + shown());
        click(R.id.fb_clearfilter);
        filtered();
        assertEquals(7, library.gridView.getAdapter().getCount());
    }
}
