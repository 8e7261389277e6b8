/*
 * End-to-end Robolectric tests that drive the player, library, image browser, info pages, lyrics
 * tab and home-screen widgets through real activities, judging what each shows by drawing the
 * window and reading pixel colours. The test keeps its own activity stack: startNext builds and
 * sets up the activity the shown one asked for, and back finishes the top one, hands any result
 * down and resumes the one below. Waiting is by polling: step sleeps 50 ms for background threads,
 * advances the main looper's clock by 100 ms and draws, and settle repeats that twenty times.
 * Singletons and widget state are dropped before and after each test so no cache carries over.
 */
package com.PrileNex.mosaicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.PrileNex.mosaicplayer.widget.Widget2x2;
import com.PrileNex.mosaicplayer.widget.Widget2x2Cfg;
import com.PrileNex.mosaicplayer.widget.Widget4x1;
import com.PrileNex.mosaicplayer.widget.Widget4x1Cfg;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import stubs.WebStandIn;

/**
 * Issue 17, from the start: pictures shown (1), manage artwork (2), the info pages from the
 * picture menus (3), lyrics (4), widgets (5) and their settings (6), with the rules they rest on.
 * Pictures are told apart by colour: the web stand-in serves solid squares in
 * WebStandIn.colourOf(artist, album), the placeholders are solid drawables.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtworkLyricsWidgetJobsTest {
    private Application app;
    private MosaicPlayerActivity player;
    /** The activities started, the shown one last; settle() draws its window, as the screen would. */
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * The activity whose window is drawn and whose started intents are read. It is the top of
     * stack, except while a widget's settings are open, since those are never pushed.
     */
    private Activity shown;

    @Before
    public void setUp() throws Exception {
        forget();
        app = RuntimeEnvironment.getApplication();
        // The library's layout animations only advance when the window is drawn by the system,
        // which Robolectric does not do: the library is set to "no animation".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_libanimation), "0").commit();
        // Start.launch gives the running player activity, which sits at the bottom of the stack.
        ActivityController<MosaicPlayerActivity> c = Start.launch();
        stack.add(c);
        player = c.get();
        shown = player;
    }

    @After
    public void tearDown() throws Exception {
        // Taken before forget drops the singleton, so the provider can still be shut down; it is
        // null when no test code ever created one.
        AppController c = AppController.peekInstance();
        forget();
        if (c != null) c.getArtworkProvider().shutdown();
    }

    /** The singletons are dropped with the widgets' cached state, also after a class that left them behind. */
    private static void forget() throws Exception {
        Start.forgetSingletons();
        com.PrileNex.mosaicplayer.widget.WidgetPrefs.setState(null);
    }

    // ---- job 1 ----

    @Test
    public void picturesShownFromTheStart() throws Exception {
        LibraryActivity lib = openLibrary();
        // Artist tiles: the downloading placeholder first, then each artist's picture.
        View amber = tile(lib, "Amber Lane");
        // Read once at once, before any step, so this is the first frame; assertShows then polls
        // until the picture replaces the placeholder.
        assertNear(placeholder(R.drawable.aw_downloading), seen(amber.findViewById(R.id.avArtwork)));
        assertShows(picture("Amber Lane", null), amber.findViewById(R.id.avArtwork));
        assertShows(picture("Kofi Mensah Trio", null),
                tile(lib, "Kofi Mensah Trio").findViewById(R.id.avArtwork));

        // The artist's level: header and background show the artist, tiles the albums.
        amber.performClick();
        // Opening the artist changes the grid's level; step lets the grid rebuild before its tiles
        // are looked up.
        step();
        assertShows(picture("Amber Lane", null), lib.headerArtwork);
        // The background is the artist's picture blended toward grey by tinted's contrast rule,
        // not the plain colour.
        assertShows(tinted(picture("Amber Lane", null)), lib.findViewById(R.id.avBackground));
        assertShows(picture("Amber Lane", "Paper Lanterns"),
                tile(lib, "Paper Lanterns").findViewById(R.id.avArtwork));

        // "All songs" lists the artist's songs in rows, each with its album's picture.
        tile(lib, "All songs").performClick();
        step();
        // In the song list each row's file icon shows its own album, so songs from two albums show
        // two colours.
        assertShows(picture("Amber Lane", "Paper Lanterns"), tile(lib, "Small Hours").findViewById(R.id.fileicon));
        assertShows(picture("Amber Lane", "Greatest Hits"), tile(lib, "Paper Boats").findViewById(R.id.fileicon));

        // Queue the songs and go back to the player: its page shows the first song's album, its
        // artist tab the artist.
        addAllAndLeave(lib);
        // After back the player page shows the queue's first song, from Paper Lanterns.
        PlayerView page = player.currentView;
        showTab(page, 1);
        assertShows(picture("Amber Lane", "Paper Lanterns"), page.artworkView);
        showTab(page, 2);
        assertShows(picture("Amber Lane", null), page.albumArtView);
    }

    /**
     * Pictures fetched once are kept in memory (shown at the first draw) and on disk (shown after
     * the memory is cleared, with the web gone); a picture the web does not give leaves the
     * placeholder of its kind.
     */
    @Test
    public void picturesCachedInMemoryAndOnDiskPlaceholderWhenNoneFound() throws Exception {
        LibraryActivity lib = openLibrary();
        assertShows(picture("Amber Lane", null), tile(lib, "Amber Lane").findViewById(R.id.avArtwork));
        tile(lib, "Amber Lane").performClick();
        step();
        // The header goes up one level, back to the artist grid.
        lib.findViewById(R.id.fb_browserheader).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After only 100 ms of looper time, the tile's first draw must already show the artist's
        // picture, which only the memory cache can give.
        assertNear(picture("Amber Lane", null), seen(tile(lib, "Amber Lane").findViewById(R.id.avArtwork)));

        // Leaving the library clears the memory; the web goes away.
        back();
        // With the base unreachable, the reopened library must show the loading placeholder and
        // then the picture read from disk.
        System.setProperty(WebStandIn.PROPERTY, "http://127.0.0.1:1");
        lib = openLibrary();
        View amber = tile(lib, "Amber Lane").findViewById(R.id.avArtwork);
        assertNear(placeholder(R.drawable.aw_loading), seen(amber));
        assertShows(picture("Amber Lane", null), amber);

        // An album never fetched: downloading, then the album placeholder.
        tile(lib, "Sigrún Æsa").performClick();
        // Norðurljós was never fetched in this test, so without the web it goes from downloading
        // to the album placeholder.
        step();
        View album = tile(lib, "Norðurljós").findViewById(R.id.avArtwork);
        assertNear(placeholder(R.drawable.aw_downloading), seen(album));
        assertShows(placeholder(R.drawable.albumnobg), album);
    }

    // ---- job 2 ----

    @Test
    public void manageArtworkEachChoiceKeptAndShown() throws Exception {
        // From the library: an artist's picture disabled, then searched again.
        LibraryActivity lib = openLibrary();
        View kofi = tile(lib, "Kofi Mensah Trio");
        assertShows(picture("Kofi Mensah Trio", null), kofi.findViewById(R.id.avArtwork));
        // Ticking the tile's box selects the entry; bt_libdetails then opens the menu for the
        // selected entry.
        kofi.findViewById(R.id.cbSelect).performClick();
        lib.findViewById(R.id.bt_libdetails).performClick();
        choose(1); // Manage picture
        choose(4); // Disable
        assertShows(placeholder(R.drawable.artistnobg), tile(lib, "Kofi Mensah Trio").findViewById(R.id.avArtwork));
        lib.findViewById(R.id.bt_libdetails).performClick(); // still selected
        choose(1);
        choose(0); // Automatic search
        assertShows(picture("Kofi Mensah Trio", null), tile(lib, "Kofi Mensah Trio").findViewById(R.id.avArtwork));
        back();

        // From the player page: the album's artwork.
        queueAlbum("Amber Lane", "Paper Lanterns");
        PlayerView page = player.currentView;
        showTab(page, 1);
        assertShows(picture("Amber Lane", "Paper Lanterns"), page.artworkView);

        // Choose from the Internet, searching with other names in the search fields.
        manageAlbum(page, 2);
        // The browser opens with the page's names filled in; changing only the album field
        // searches for another album of the same artist.
        ImageBrowserActivity browser = (ImageBrowserActivity) startNext();
        assertEquals("Amber Lane", browser.artistField.getText().toString());
        assertEquals("Paper Lanterns", browser.albumField.getText().toString());
        browser.albumField.setText("Greatest Hits");
        browser.searchButton.performClick();
        pick(browser, picture("Amber Lane", "Greatest Hits"));
        // Picking a picture finishes the browser on its own; back then delivers its result to the
        // player.
        assertTrue(browser.isFinishing());
        back();
        page = player.currentView;
        showTab(page, 1);
        assertShows(picture("Amber Lane", "Greatest Hits"), page.artworkView);

        // Choose from the cache: the album's own picture is still there.
        manageAlbum(page, 1);
        // The cache still holds the Paper Lanterns file, so the album's own picture can be chosen
        // back after the Internet choice.
        browser = (ImageBrowserActivity) startNext();
        pick(browser, picture("Amber Lane", "Paper Lanterns"));
        back();
        page = player.currentView;
        showTab(page, 1);
        assertShows(picture("Amber Lane", "Paper Lanterns"), page.artworkView);

        // Choose from the gallery a file of the downloads provider, named as newer versions do:
        // "raw:" and its path.
        android.content.pm.ResolveInfo downloads = new android.content.pm.ResolveInfo();
        // A ResolveInfo carrying the downloads documents authority makes that provider known to
        // the package manager, so a document URI with this authority resolves; the document id is
        // raw: followed by the file's path.
        downloads.providerInfo = new android.content.pm.ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(android.provider.DocumentsContract.PROVIDER_INTERFACE), downloads);
        manageAlbum(page, 3);
        // The result is fed straight back to the player; the colour shown proves the raw: path was
        // read as a file.
        shadowOf(player).receiveResult(shadowOf(player).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(android.provider.DocumentsContract.buildDocumentUri(
                        downloads.providerInfo.authority, "raw:" + galleryPicture(0xff993366).getPath())));
        assertShows(0xff993366, page.artworkView);

        // Choose from the gallery: the picker's file becomes the artwork.
        manageAlbum(page, 3);
        // The gallery choice wraps an ACTION_GET_CONTENT intent as EXTRA_INTENT, started for a
        // result under request code 1000.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
                shadowOf(player).getNextStartedActivityForResult();
        assertEquals(1000, pick.requestCode);
        Intent chosen = (Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, chosen.getAction());
        shadowOf(player).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(galleryPicture(0xff336699))));
        assertShows(0xff336699, page.artworkView);
        // Kept: the library, back on the album where it was left, shows it too, as does the
        // album's tile one level up.
        lib = openLibrary();
        // The library reopens at the level it was left on, the album, so its header shows the
        // gallery picture; one level up, the album's tile does too.
        assertShows(0xff336699, lib.headerArtwork);
        lib.findViewById(R.id.fb_browserheader).performClick();
        step();
        assertShows(0xff336699, tile(lib, "Paper Lanterns").findViewById(R.id.avArtwork));
        back();
        page = player.currentView;
        showTab(page, 1);

        // Disable: the album placeholder.
        manageAlbum(page, 4);
        assertShows(placeholder(R.drawable.albumnobg), page.artworkView);
    }

    /**
     * Internet mode offers, for an album, one picture from each of the five sources; for an
     * artist, those of the sources that look up names (Deezer, Spotify, and Last.fm's image page,
     * which also holds the artist's album); cache mode offers the entry's own files only.
     */
    @Test
    public void picturesOfferedAreThoseTheSourcesGiveForTheEntry() throws Exception {
        LibraryActivity lib = openLibrary();
        // Four cells for the artist: Deezer and Spotify give one artist picture each and Last.fm's
        // page gives the artist and the album, so 3 artist and 1 album.
        manageInLibrary(lib, "Kofi Mensah Trio", 2); // Choose from Internet
        ImageBrowserActivity browser = (ImageBrowserActivity) startNext();
        java.util.List<Integer> pictures = offered(browser);
        assertEquals(4, pictures.size());
        int artist = 0, album = 0;
        for (int colour : pictures) {
            if (near(picture("Kofi Mensah Trio", null), colour)) artist++;
            if (near(picture("Kofi Mensah Trio", "Highlife at Dusk"), colour)) album++;
        }
        assertEquals(3, artist);
        assertEquals(1, album);
        back();

        tile(lib, "Amber Lane").performClick();
        step();
        manageInLibrary(lib, "Paper Lanterns", 2);
        browser = (ImageBrowserActivity) startNext();
        pictures = offered(browser);
        // Five cells for the album, one per source, all in the album's colour.
        assertEquals(5, pictures.size());
        for (int colour : pictures) assertNear(picture("Amber Lane", "Paper Lanterns"), colour);
        back();

        // The album's cache holds what the background download kept: its own pictures only.
        awaitBackgroundDownloads();
        manageInLibrary(lib, "Paper Lanterns", 1); // Choose from cache
        browser = (ImageBrowserActivity) startNext();
        pictures = offered(browser);
        // Only a lower bound on the count, while every file offered must be in the album's own
        // colour.
        assertTrue(pictures.size() >= 1);
        for (int colour : pictures) assertNear(picture("Amber Lane", "Paper Lanterns"), colour);
    }

    /** An Internet search with the artist field emptied is refused with a hint; nothing is searched. */
    @Test
    public void internetSearchWithoutArtistNameAsksForIt() throws Exception {
        LibraryActivity lib = openLibrary();
        manageInLibrary(lib, "Amber Lane", 2);
        ImageBrowserActivity browser = (ImageBrowserActivity) startNext();
        // The result count before the refused search, to show below that the results were left
        // untouched.
        int found = offered(browser).size();
        browser.artistField.setText("");
        browser.searchButton.performClick();
        idle();
        assertEquals("Please provide artist name", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The button stays enabled and the first cell is still loaded: the grid was not cleared
        // for a search that never started.
        assertTrue(browser.searchButton.isEnabled());
        assertEquals(found, browser.results.size());
        assertTrue(((ThumbnailHolder) browser.galleryGrid.getChildAt(0).getTag()).loaded);
    }

    // ---- job 3 ----

    @Test
    public void infoPagesFromThePictureMenusShowTheFoundPictures() throws Exception {
        queueAlbum("Amber Lane", "Paper Lanterns");
        PlayerView page = player.currentView;
        // The album picture's menu, "View album information".
        page.artworkView.performClick();
        // Entry 2 of the album picture's menu opens the album information; the loading dialog must
        // be up before the search answers.
        choose(2);
        LibraryDisplayActivity info = (LibraryDisplayActivity) startNext();
        assertTrue(info.loadingDialog.isShowing());
        // page waits for the HTML the activity gave its web view; the checks below read raw
        // markup, so the heading tags must match exactly.
        String html = page(info);
        assertTrue(html.contains("<H3>Amber Lane</H3>"));
        assertTrue(html.contains("<H4>Source: Deezer</H4>Paper Lanterns"));
        // Two img tags, both in the album's colour, each fetched from its URL as the web view
        // would load it.
        java.util.List<String> pictures = pictures(html);
        assertEquals(2, pictures.size());
        for (String src : pictures) assertNear(picture("Amber Lane", "Paper Lanterns"), colourAt(src));
        // The page shows once loaded, and the loading dialog goes.
        shadowOf(info.webView).getWebViewClient().onPageFinished(info.webView, null);
        assertEquals(View.VISIBLE, info.webView.getVisibility());
        assertTrue(!info.loadingDialog.isShowing());
        back();

        // The artist picture's menu, "View artist information": the artist's pictures (Last.fm's
        // image page also holds its albums).
        page.albumArtView.performClick();
        // Entry 1 of the artist picture's menu opens the artist information.
        choose(1);
        info = (LibraryDisplayActivity) startNext();
        assertEquals(2, pictures(page(info)).size());
        for (String src : pictures(page(info))) {
            int c = colourAt(src);
            assertTrue(near(picture("Amber Lane", null), c) || near(picture("Amber Lane", "Paper Lanterns"), c)
                    || near(picture("Amber Lane", "Greatest Hits"), c));
        }
        back();

        // The album's name is shown as text, its "&" escaped.
        LibraryActivity lib = openLibrary();
        // The library was left on the Paper Lanterns album, so two header clicks climb to the
        // artist list before leaving, letting queueAlbum find the artist's tile.
        lib.findViewById(R.id.fb_browserheader).performClick(); // up from the album, then the artist
        step();
        lib.findViewById(R.id.fb_browserheader).performClick();
        step();
        back();
        queueAlbum("Northwind Choir", "Salt & Stone");
        // Two next presses move past the two Paper Lanterns songs to the first song of Salt &
        // Stone, queued after them.
        player.playerBar.nextButton.performClick();
        player.playerBar.nextButton.performClick();
        settle();
        player.currentView.artworkView.performClick();
        choose(2);
        // The album name must appear HTML-escaped right after a source heading.
        assertTrue(page((LibraryDisplayActivity) startNext()).contains("</H4>Salt &amp; Stone<"));
        back();

        // With the web away, nothing is found.
        System.setProperty(WebStandIn.PROPERTY, "http://127.0.0.1:1");
        // With the base unreachable, the same menu entry gives an info page with no pictures.
        page.artworkView.performClick();
        choose(2);
        info = (LibraryDisplayActivity) startNext();
        assertTrue(page(info).contains("Sorry, no information available"));
        assertTrue(pictures(page(info)).isEmpty());
    }

    // ---- job 4 ----

    @Test
    public void lyricsTabShowsTheSongsLyricsOrSaysNone() throws Exception {
        queueAlbum("Amber Lane", "Paper Lanterns");
        PlayerView page = player.currentView;
        assertEquals("Lanterns Over Water", page.displayedSong.title);
        showTab(page, 3);
        // awaitLyrics polls row 0 until the loading text is gone; the later rows are then read
        // once, the fourth empty after three lines.
        assertEquals("Light a lantern on the water", awaitLyrics(page, 0));
        assertEquals("let it drift where the rivers go", text(page.lyricRows[1]));
        assertEquals("every flame a word I never said", text(page.lyricRows[2]));
        assertEquals("", text(page.lyricRows[3]));

        // The rows are reused for the next song, so row 1 must be cleared, not left holding the
        // previous song's lyrics.
        player.playerBar.nextButton.performClick();
        settle();
        assertEquals("Small Hours", page.displayedSong.title);
        assertEquals(app.getString(R.string.nolyrics), awaitLyrics(page, 0));
        assertEquals("", text(page.lyricRows[1]));
    }

    // ---- job 5 ----

    @Test
    public void widgetsShowSongAndCoverTheirButtonsControlPlayback() throws Exception {
        // home makes every update produce fresh views, so getViewFor returns the latest whole
        // update.
        ShadowAppWidgetManager widgets = home();
        int square = place(widgets, Widget2x2.class, R.layout.widget2x2, R.xml.widget2x2_info);
        int wide = place(widgets, Widget4x1.class, R.layout.widget4x1, R.xml.widget4x1_info);
        queueAlbum("Amber Lane", "Paper Lanterns");

        // The 2x2 shows title, artist and album on separate lines; the 4x1 joins artist and album
        // with " - " on one detail line.
        awaitTexts(widgets, square, "[Lanterns Over Water, Amber Lane, Paper Lanterns]");
        awaitTexts(widgets, wide, "[Lanterns Over Water, Amber Lane - Paper Lanterns]");
        for (int id : new int[] {square, wide}) {
            // 1/2 is the first of the two songs queued, on both widgets.
            assertEquals("1/2", ((TextView) widgets.getViewFor(id).findViewById(R.id.wsongindex)).getText().toString());
            awaitCover(widgets, id, picture("Amber Lane", "Paper Lanterns"));
        }

        // Next, on the 4x1: both follow the song change.
        assertEquals(4, press(widgets.getViewFor(wide).findViewById(R.id.wbtnext)));
        awaitTexts(widgets, square, "[Small Hours, Amber Lane, Paper Lanterns]");
        awaitTexts(widgets, wide, "[Small Hours, Amber Lane - Paper Lanterns]");
        assertEquals("2/2", ((TextView) widgets.getViewFor(square).findViewById(R.id.wsongindex)).getText().toString());
        // Previous, on the 2x2.
        assertEquals(1, press(widgets.getViewFor(square).findViewById(R.id.wbtprev)));
        awaitTexts(widgets, wide, "[Lanterns Over Water, Amber Lane - Paper Lanterns]");
        // Play/pause: playing, the button pauses; paused, it plays.
        assertTrue(AppController.getInstance(app).getPlayer().getPlaybackEvents().isActive());
        assertEquals(3, press(widgets.getViewFor(square).findViewById(R.id.wbtplay)));
        settle();
        assertTrue(!AppController.getInstance(app).getPlayer().getPlaybackEvents().isActive());
        assertEquals(2, press(widgets.getViewFor(wide).findViewById(R.id.wbtplay)));
        settle();
        assertTrue(AppController.getInstance(app).getPlayer().getPlaybackEvents().isActive());
    }

    // ---- job 6 ----

    @Test
    public void widgetConfigurationPreviewsAndSavingAppliesIt() throws Exception {
        ShadowAppWidgetManager widgets = home();
        int id = place(widgets, Widget2x2.class, R.layout.widget2x2, R.xml.widget2x2_info);
        queueAlbum("Amber Lane", "Paper Lanterns");
        awaitTexts(widgets, id, "[Lanterns Over Water, Amber Lane, Paper Lanterns]");

        // The home screen opens the widget's settings.
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, Widget2x2Cfg.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // Built directly from the configure intent with the widget id, as the home screen would
        // start it; it is made the shown activity but not pushed on stack.
        ActivityController<Widget2x2Cfg> c = Robolectric.buildActivity(Widget2x2Cfg.class, configure).setup();
        Widget2x2Cfg cfg = c.get();
        shown = cfg;
        settle();
        // The preview is the first child of the preview holder. The same view is checked again
        // after the changes, so the settings must update it in place.
        View preview = ((ViewGroup) cfg.findViewById(R.id.widgetpreview)).getChildAt(0);
        // The preview shows the title in the detail style, the artist and album lines.
        assertEquals("[Lanterns Over Water, Amber Lane, Paper Lanterns]", lines(preview).toString());

        // Background: green from the colour picker, alpha 200; text: red.
        cfg.findViewById(R.id.wcfgbckcol).performClick();
        pickColour(1 / 3f); // hue 120
        ((android.widget.SeekBar) cfg.findViewById(R.id.wcfgbckalpha)).setProgress(200);
        cfg.findViewById(R.id.wcfgtxtcol).performClick();
        pickColour(0f); // hue 0
        // Lines: no artist, no song index; sizes and styles: title 16 and bold, album italic.
        cfg.findViewById(R.id.wcfgartist).performClick();
        cfg.findViewById(R.id.wcfgsongindex).performClick();
        ((android.widget.Spinner) cfg.findViewById(R.id.wcfgtitlesize)).setSelection(5);
        // The spinner position set just above is what assertStyled expects to be a 16 sp title.
        cfg.findViewById(R.id.wcfgtitlebold).performClick();
        cfg.findViewById(R.id.wcfgalbumitalic).performClick();
        settle();
        assertStyled(preview);

        // Saving closes the settings; the placed widget shows them.
        cfg.findViewById(R.id.wcfgsave).performClick();
        assertTrue(cfg.isFinishing());
        // Torn down by hand, since it was never put on the test's stack.
        c.pause().stop().destroy();
        // The saved settings reach the placed widget, which must now look like the preview did.
        assertStyled(widgets.getViewFor(id));

        // The 4x1's settings: no cover, the detail line in italics.
        int wide = place(widgets, Widget4x1.class, R.layout.widget4x1, R.xml.widget4x1_info);
        configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, Widget4x1Cfg.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wide);
        ActivityController<Widget4x1Cfg> c4 = Robolectric.buildActivity(Widget4x1Cfg.class, configure).setup();
        // These clicks turn the 4x1's cover off and make its artist part italic; the one detail
        // line checked below carries artist and album together.
        c4.get().findViewById(R.id.wcfgalbumart).performClick();
        c4.get().findViewById(R.id.wcfgartistitalic).performClick();
        c4.get().findViewById(R.id.wcfgsave).performClick();
        c4.pause().stop().destroy();
        View w = widgets.getViewFor(wide);
        assertEquals(View.GONE, w.findViewById(R.id.wcover).getVisibility());
        TextView details = ((ViewGroup) w.findViewById(R.id.wdetailholder)).getChildAt(0).findViewById(R.id.wtext);
        assertEquals("Amber Lane - Paper Lanterns", details.getText().toString());
        assertTrue(details.getTypeface().isItalic());
    }

    // ---- helpers ----

    /** What the settings above give: colours, alpha, lines, sizes and styles. */
    private void assertStyled(View widget) {
        assertEquals("[Lanterns Over Water, Paper Lanterns]", lines(widget).toString());
        assertEquals(View.GONE, widget.findViewById(R.id.wsongindex).getVisibility());
        int background = shownOnWidget(widget, R.id.widgetbackground);
        // The alpha byte must be 200, within 2. Alpha is then forced to full so that near compares
        // only the green.
        assertEquals(200, background >>> 24, 2);
        assertNear(0xff00ff00, background | 0xff000000);
        TextView title = ((ViewGroup) widget.findViewById(R.id.wtitleholder)).getChildAt(0).findViewById(R.id.wtext);
        TextView album = ((ViewGroup) widget.findViewById(R.id.wdetailholder)).getChildAt(0).findViewById(R.id.wtext);
        assertEquals(0xffff0000, title.getCurrentTextColor());
        assertEquals(0xffff0000, album.getCurrentTextColor());
        // Sizes are in scaled pixels: a 16 sp title and a 14 sp album, converted with the
        // display's scaledDensity.
        float sp = app.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(16 * sp, title.getTextSize(), 0.01f);
        assertEquals(14 * sp, album.getTextSize(), 0.01f);
        assertTrue(title.getTypeface().isBold() && !title.getTypeface().isItalic());
        assertTrue(album.getTypeface().isItalic() && !album.getTypeface().isBold());
    }

    /**
     * In the colour picker dialog just opened: a touch on the hue bar at this height, one on the
     * saturation/value square's full corner, then OK.
     */
    private void pickColour(float hue) {
        idle();
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        View picker = dialog.findViewById(afzkl.development.colorpickerview.R.id.color_picker_view);
        float dp = picker.getResources().getDisplayMetrics().density, offset = 6 * dp;
        // The hue touch goes down offset plus hue times the bar's inner height, so 1/3 lands a
        // third of the way down; hueX lies 15 dp inside the right border.
        float hueX = picker.getWidth() - offset - 15 * dp;
        touch(picker, hueX, offset + hue * (picker.getHeight() - 2 * offset));
        // Just right of the square's top right corner: full saturation and value.
        touch(picker, picker.getWidth() - offset - 30 * dp - 5 * dp, 0);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void touch(View v, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // A down and an up 20 ms apart at the same point, sent straight to the picker view rather
        // than through the window.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ServiceController<MosaicPlayerService> service;

    /** A widget placed on the home screen, the system knowing its provider info from the manifest's XML. */
    private int place(ShadowAppWidgetManager widgets, Class<? extends android.appwidget.AppWidgetProvider> provider,
            int layout, int xml) throws Exception {
        // createWidget makes the widget with its layout; the shadow holds no provider info for it
        // until putWidgetInfo below.
        int id = widgets.createWidget(provider, layout);
        android.content.res.XmlResourceParser parser = app.getResources().getXml(xml);
        // Skips to the root element, whose attributes hold minWidth and minHeight.
        while (parser.next() != org.xmlpull.v1.XmlPullParser.START_TAG) { }
        android.content.res.TypedArray a = app.obtainStyledAttributes(android.util.Xml.asAttributeSet(parser),
                new int[] {android.R.attr.minWidth, android.R.attr.minHeight});
        android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
        info.provider = new android.content.ComponentName(app, provider);
        // Both sizes resolve to pixels, 0 if the XML lacks that attribute.
        info.minWidth = a.getDimensionPixelSize(0, 0);
        info.minHeight = a.getDimensionPixelSize(1, 0);
        a.recycle();
        widgets.putWidgetInfo(id, info);
        return id;
    }

    /**
     * A tap on a widget button: the command its pending intent starts the service with, run by
     * the service as the system would deliver it.
     */
    private int press(View button) throws InterruptedException {
        ShadowApplication a = shadowOf(app);
        // Drains services started earlier, so the one read after the click is the button's.
        while (a.getNextStartedService() != null) { }
        button.performClick();
        Intent command = a.getNextStartedService();
        assertNotNull("the button started nothing", command);
        // The service is created with the first command and reused by later presses in the same
        // test.
        if (service == null) service = Robolectric.buildService(MosaicPlayerService.class, command).create();
        // Runs onStartCommand with flags 0 and start id 1, as a delivery by the system would.
        service.withIntent(command).startCommand(0, 1);
        idle();
        return command.getIntExtra("com.PrileNex.mosaicplayercmd", -1);
    }

    /** Waits for the widget's title and detail lines to read so. */
    private void awaitTexts(ShadowAppWidgetManager widgets, int id, String lines) throws InterruptedException {
        String seen = null;
        // Up to 200 steps, about ten seconds of sleep; seen is reread every round, so a failure
        // reports the last lines drawn.
        for (int i = 0; i < 200 && !lines.equals(seen = lines(widgets.getViewFor(id)).toString()); i++) step();
        assertEquals(lines, seen);
    }

    /** Waits for the widget's cover to show the colour. */
    private void awaitCover(ShadowAppWidgetManager widgets, int id, int colour) throws InterruptedException {
        int seen = shownOnWidget(widgets.getViewFor(id), R.id.wcover);
        for (int i = 0; i < 200 && !near(colour, seen); i++) {
            step();
            seen = shownOnWidget(widgets.getViewFor(id), R.id.wcover);
        }
        assertNear(colour, seen);
    }

    /**
     * The home screen's widget host. The app updates widgets from background threads; a launcher
     * applies each update whole on its own thread, so here each update gets a fresh view.
     */
    private ShadowAppWidgetManager home() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        return widgets;
    }

    private static java.util.List<String> lines(View widget) {
        java.util.List<String> lines = new ArrayList<>();
        // Reads each wtext under the title holder, then under the detail holder, in child order;
        // callers compare the list's toString.
        for (int holder : new int[] {R.id.wtitleholder, R.id.wdetailholder}) {
            ViewGroup g = widget.findViewById(holder);
            for (int i = 0; i < g.getChildCount(); i++) {
                lines.add(((TextView) g.getChildAt(i).findViewById(R.id.wtext)).getText().toString());
            }
        }
        return lines;
    }

    /** The widget laid out on a home screen cell area and drawn: the pixel at the part's centre. */
    private static int shownOnWidget(View widget, int part) {
        // 320x160 pixels, exact; the widget's own layout decides where the part lands.
        widget.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, widget.getMeasuredWidth(), widget.getMeasuredHeight());
        Bitmap b = Bitmap.createBitmap(widget.getWidth(), widget.getHeight(), Bitmap.Config.ARGB_8888);
        widget.draw(new Canvas(b));
        View v = widget.findViewById(part);
        int x = v.getWidth() / 2, y = v.getHeight() / 2;
        // The part's centre is moved into widget coordinates by adding each view's offset up to
        // the widget root: a part 40 wide at left 10 inside a holder at left 100 gives x = 20 + 10
        // + 100 = 130.
        for (View p = v; p != widget; p = (View) p.getParent()) {
            x += p.getLeft();
            y += p.getTop();
        }
        return b.getPixel(x, y);
    }

    /** The first lyrics row once the loading text has gone. */
    private String awaitLyrics(PlayerView page, int row) throws Exception {
        String loading = app.getString(R.string.lyrics);
        // The loading text is the R.string.lyrics string; the row parameter chooses which row is
        // watched, up to 200 steps.
        for (int i = 0; i < 200 && loading.equals(text(page.lyricRows[row])); i++) step();
        return text(page.lyricRows[row]);
    }

    /** The text a row of the lyrics tab draws. */
    private static String text(MarqueeTextDrawer row) throws Exception {
        // The drawer keeps its text in a private field named text and reflection reads it, so
        // renaming that field breaks this helper.
        Field f = MarqueeTextDrawer.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(row);
    }

    /** The HTML the info page gave its web view, once the search answered. */
    private String page(LibraryDisplayActivity info) throws InterruptedException {
        // Up to 300 steps waiting for loadDataWithBaseURL; if it never comes, reading data below
        // throws.
        for (int i = 0; i < 300 && shadowOf(info.webView).getLastLoadDataWithBaseURL() == null; i++) step();
        return shadowOf(info.webView).getLastLoadDataWithBaseURL().data;
    }

    private static java.util.List<String> pictures(String html) {
        java.util.List<String> srcs = new ArrayList<>();
        // Collects every img src in order, undoing the &amp; escaping so each URL can be opened.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("<img [^>]*src=\"([^\"]*)\"").matcher(html);
        while (m.find()) srcs.add(m.group(1).replace("&amp;", "&"));
        return srcs;
    }

    /** The colour of the picture at the URL, as the page's web view would load it. */
    private static int colourAt(String url) throws Exception {
        // Opens the URL with the JVM's own URL stream, outside the app, and decodes it to read the
        // centre pixel.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            Bitmap b = BitmapFactory.decodeStream(in);
            return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        }
    }

    /** Clicks an entry of the dialog shown last. */
    private void choose(int item) throws InterruptedException {
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /** In the library: the entry selected, its menu, "Manage picture/artwork", then the choice. */
    private void manageInLibrary(LibraryActivity lib, String entry, int choice) throws InterruptedException {
        CheckBox box = tile(lib, entry).findViewById(R.id.cbSelect);
        // Ticked only when not already ticked, since a second click would clear the selection.
        if (!box.isChecked()) box.performClick();
        lib.findViewById(R.id.bt_libdetails).performClick();
        SongInfo item = lib.selectedItem;
        // For an entry of kind 1 the manage item is entry 1 of the menu; for other kinds it is
        // entry 2.
        choose(item.kind == 1 ? 1 : 2);
        choose(choice);
    }

    /** The colours of the pictures the image browser offers, once all are loaded, by position. */
    private java.util.List<Integer> offered(ImageBrowserActivity browser) throws InterruptedException {
        GridView grid = browser.galleryGrid;
        Integer[] colours = null;
        // Collects the colour for each result position while scrolling. The array is remade
        // whenever the result count changes, so a growing result list starts the collection over.
        for (int i = 0; i < 300; i++) {
            step();
            if (browser.results.isEmpty() || grid.getAdapter() == null) continue;
            if (colours == null || colours.length != browser.results.size()) {
                colours = new Integer[browser.results.size()];
            }
            for (int j = 0; j < grid.getChildCount(); j++) {
                ThumbnailHolder h = (ThumbnailHolder) grid.getChildAt(j).getTag();
                View cell = grid.getChildAt(j);
                // A cell counts only when its thumbnail is loaded and the cell lies wholly inside
                // the grid, since seen reads the window at the cell's centre.
                if (h.loaded && cell.getTop() >= 0 && cell.getBottom() <= grid.getHeight()) {
                    colours[h.position] = seen(cell);
                }
            }
            int missing = java.util.Arrays.asList(colours).indexOf(null);
            if (missing < 0) return java.util.Arrays.asList(colours);
            // Jumps the grid to the first position still without a colour, so the next round can
            // read it.
            grid.setSelection(missing);
        }
        throw new AssertionError("pictures not loaded: " + java.util.Arrays.toString(colours));
    }

    /** Waits until no source has a download running, so that no file is still being written. */
    private void awaitBackgroundDownloads() throws Exception {
        Field downloader = com.PrileNex.artworkprovider.ArtworkProvider.class.getDeclaredField("downloader");
        Field sources = com.PrileNex.artworkprovider.ArtworkManager.class.getDeclaredField("sources");
        Field worker = com.PrileNex.artworkprovider.ArtworkFetcher.class.getDeclaredField("worker");
        downloader.setAccessible(true);
        sources.setAccessible(true);
        worker.setAccessible(true);
        // Walks the provider's downloader, its sources array and each source's worker by
        // reflection, so those private field names must stay as they are.
        Object manager = downloader.get(AppController.peekInstance().getArtworkProvider());
        for (int i = 0; i < 600; i++) {
            boolean busy = false;
            // Busy while any source's worker is non-null; up to 600 steps before giving up.
            for (Object source : (Object[]) sources.get(manager)) busy |= worker.get(source) != null;
            if (!busy) return;
            step();
        }
        throw new AssertionError("background downloads still running");
    }

    /** The page's album picture menu, "Manage artwork", then the choice. */
    private void manageAlbum(PlayerView page, int choice) throws InterruptedException {
        page.artworkView.performClick();
        choose(4);
        choose(choice);
    }

    /** Taps the image browser's first picture in this colour, once it is loaded. */
    private void pick(ImageBrowserActivity browser, int colour) throws InterruptedException {
        java.util.List<Integer> pictures = offered(browser);
        int position = 0;
        while (position < pictures.size() && !near(colour, pictures.get(position))) position++;
        // The first position whose colour is near the one wanted must exist, or the test fails
        // with that colour in the message.
        assertTrue(String.format("no picture #%08x offered", colour), position < pictures.size());
        GridView grid = browser.galleryGrid;
        grid.setSelection(position);
        View cell = null;
        for (int i = 0; i < 100 && (cell == null || !((ThumbnailHolder) cell.getTag()).loaded); i++) {
            step();
            // The child index is the position minus the first visible one; the loop waits up to
            // 100 steps for that cell to report loaded before the click.
            cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        }
        grid.performItemClick(cell, position, position);
    }

    /** A picture in the gallery: a solid PNG on the external storage. */
    private java.io.File galleryPicture(int colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        // Always gallery.png, so each call overwrites the file of the picture made before it.
        java.io.File f = new java.io.File(app.getExternalFilesDir(null), "gallery.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** In the library: the artist, the album, every song added; back to the player. */
    private void queueAlbum(String artist, String album) throws Exception {
        LibraryActivity lib = openLibrary();
        tile(lib, artist).performClick();
        step();
        tile(lib, album).performClick();
        step();
        addAllAndLeave(lib);
    }

    /** The player page's library button, then the library as the system would start it. */
    private LibraryActivity openLibrary() throws Exception {
        player.currentView.playButton.performClick();
        LibraryActivity lib = (LibraryActivity) startNext();
        // The library, now top of the stack, gets window focus as the system would give a shown
        // activity.
        stack.get(stack.size() - 1).windowFocusChanged(true);
        idle();
        return lib;
    }

    /** Starts the activity the shown one asked for, pausing and stopping the shown one. */
    private Activity startNext() {
        // The intent the shown activity started last; its component's class is built as an
        // activity and fully set up.
        Intent intent = shadowOf(shown).getNextStartedActivity();
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause();
        ActivityController<? extends Activity> c;
        try {
            c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        c.setup();
        // The old top is stopped only after the new one is set up, matching the order of a real
        // switch.
        top.stop();
        stack.add(c);
        shown = c.get();
        return shown;
    }

    /** The shown activity finishes: it goes, the one below comes back and gets its result. */
    private void back() throws InterruptedException {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        Activity gone = top.get();
        // Finished only if not already finishing, since picking a picture finishes the browser on
        // its own.
        if (!gone.isFinishing()) gone.finish();
        top.pause();
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        // If the activity below had started one for a result, it receives the finished activity's
        // result code and intent before resuming.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked =
                shadowOf(below.get()).getNextStartedActivityForResult();
        if (asked != null) {
            shadowOf(below.get()).receiveResult(asked.intent, shadowOf(gone).getResultCode(),
                    shadowOf(gone).getResultIntent());
        }
        // restart, start and resume bring the lower activity back before the top is stopped and
        // destroyed, as on a device.
        below.restart().start().resume();
        top.stop().destroy();
        shown = below.get();
        // Lets the returning activity draw and its loads run before the caller checks it.
        settle();
    }

    /** Selects every entry of the level, adds them to the queue and leaves the library. */
    private void addAllAndLeave(LibraryActivity lib) throws Exception {
        lib.findViewById(R.id.tvselall).performClick();
        lib.findViewById(R.id.tvseladd).performClick();
        idle();
        back();
    }

    /** Taps the page's right tab label until the tab shows (0 info, 1 album, 2 artist, 3 lyrics). */
    private void showTab(PlayerView page, int tab) throws InterruptedException {
        // At most four taps, one per tab, so cycling right reaches any tab from any other.
        for (int i = 0; i < 4 && page.activeTab != tab; i++) {
            tap(page.tabRightLabel);
            settle();
        }
        assertEquals(tab, page.activeTab);
    }

    /** A finger down and up on the centre of the view, on the shown window. */
    private void tap(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // Window coordinates sent to the decor view, so the touch is routed down the hierarchy as
        // a finger's would be.
        View root = shown.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A child of the library's grid showing this text. */
    private static View tile(LibraryActivity lib, String text) {
        GridView grid = lib.findViewById(R.id.fb_grdFileBrowse);
        // Searches only the grid's current children, so the entry must be on screen.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (hasText(grid.getChildAt(i), text)) return grid.getChildAt(i);
        }
        throw new AssertionError("no entry \"" + text + "\"");
    }

    private static boolean hasText(View v, String text) {
        // contentEquals compares only the characters, so styled text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Draws the shown window and reads the pixel at the centre of the view, as a person sees it. */
    private int seen(View v) {
        Bitmap screen = draw();
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Reads the window at the view's centre, so anything drawn over the view counts too.
        return screen.getPixel(at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
    }

    private Bitmap draw() {
        // Draws the decor view at its current size; step calls this too, since some work here
        // advances only when the window is drawn.
        View root = shown.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    /** Main looper only, no time passing. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two seconds: background threads run, the clock advances and the window is drawn. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private void step() throws InterruptedException {
        // 50 ms of real sleep for background threads, then 100 ms of looper time; twenty steps
        // make settle's two seconds of looper clock.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        draw();
    }

    /** Waits up to ten seconds for the view to show the colour. */
    private void assertShows(int expected, View v) throws InterruptedException {
        int actual = seen(v);
        // Up to 200 steps, about ten seconds of sleep and twenty seconds of looper clock.
        for (int i = 0; i < 200 && !near(expected, actual); i++) {
            step();
            actual = seen(v);
        }
        assertNear(expected, actual);
    }

    private static int picture(String artist, String album) {
        return WebStandIn.colourOf(artist, album);
    }

    private int placeholder(int id) {
        // The drawable's centre pixel as decoded, for comparing with the centre of the view that
        // shows it.
        Bitmap b = BitmapFactory.decodeResource(app.getResources(), id);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The library background: the picture under a grey veil whose alpha is the contrast setting. */
    private int tinted(int colour) {
        // a is minus ten times the contrast setting, and red, green and blue each move from c
        // toward 128 by a/255 with full alpha. A setting of -10 gives a = 100, and c = 255 becomes
        // 255 + (128 - 255) * 100 / 255 = 255 - 49 = 206.
        int a = -LibSettings.getBackContrast(app) * 10;
        int r = 0xff000000;
        for (int shift = 0; shift < 24; shift += 8) {
            int c = (colour >> shift) & 0xff;
            r |= (c + (128 - c) * a / 255) << shift;
        }
        return r;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(String.format("expected #%08x, saw #%08x", expected, actual), near(expected, actual));
    }

    /** Same colour within what decoding into 16-bit bitmaps loses. */
    private static boolean near(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Every byte, alpha included, may differ by at most 12: 0x80 against 0x8c passes, 0x80
            // against 0x8d fails.
            if (Math.abs(((expected >> shift) & 0xff) - ((actual >> shift) & 0xff)) > 12) return false;
        }
        return true;
    }
}
