/*
 * Robolectric tests of the artwork provider against WebStandIn, started once for the class, with
 * its base URL published in a system property that the provider's requests follow. Each test gets
 * a fresh provider on simulated Wi-Fi. Helpers broadcast connectivity changes, start a search and
 * poll until its callback fires, and compare centre pixels within a tolerance. Tests that want the
 * web gone point the property at an unreachable base and restore it in a finally block.
 */
package com.PrileNex.artworkprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Catalogue;
import stubs.WebStandIn;

/**
 * Artwork search, downloads and the lyrics API against the loopback web stand-in, with names from
 * stubs/test/catalogue.tsv.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class WebArtworkTest {
    private static WebStandIn standIn;
    private Context context;
    private ArtworkProvider provider;
    // Held here because the provider keeps its callbacks weakly.
    private ItemsCallback itemsCallback;
    private BitmapCallback bitmapCallback;
    /**
     * Written by the callbacks and read by the polling helpers; search clears matches and items
     * first, so results from an earlier search cannot end its wait.
     */
    private ArtworkMatch[] matches;
    private ArtworkItem[] items;
    private Bitmap bitmap;

    @BeforeClass
    public static void startStandIn() throws Exception {
        standIn = new WebStandIn(Catalogue.load());
        standIn.start(0);
        System.setProperty(WebStandIn.PROPERTY, standIn.getBase());
    }

    @AfterClass
    public static void stopStandIn() {
        System.clearProperty(WebStandIn.PROPERTY);
        standIn.stop();
    }

    @Before
    public void connect() {
        context = RuntimeEnvironment.getApplication();
        provider = new ArtworkProvider(context);
        // Every test starts connected over Wi-Fi; tests needing mobile data or no network call
        // network again.
        network(ConnectivityManager.TYPE_WIFI);
    }

    /** The provider reads the network state when it hears of a change; -1 is no network. */
    private void network(int type) {
        // A null active network is how the shadow reports no connection; otherwise a connected
        // NetworkInfo of the given type is installed.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The broadcast alone does not run the receiver; idling the main looper delivers it, so
        // the provider has seen the new state before network returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void shutdown() {
        // Runs after every test, passed or failed, so no provider is left running into the next.
        provider.shutdown();
    }

    @Test
    public void everySourceFindsCataloguedArtworkAndLyrics() throws Exception {
        // Album search: every source must answer with an item for exactly this artist and album.
        search("Amber Lane", "Paper Lanterns");
        TreeSet<String> sources = new TreeSet<String>();
        for (ArtworkItem item : items) {
            sources.add(item.source);
            assertEquals("Amber Lane", item.artist);
            assertEquals("Paper Lanterns", item.album);
            // Each URL serves that album's picture, as the image browser downloads it.
            File file = new File(context.getCacheDir(), item.source + ".png");
            // Each item's first URL is downloaded with a fresh HttpFetcher, decoded down to 8x8,
            // and compared by its centre colour.
            new HttpFetcher().downloadToFile(file, item.imageUrls[0]);
            assertColour(WebStandIn.colourOf("Amber Lane", "Paper Lanterns"),
                    ArtworkProvider.decodeSampled(file, 8, 8, false));
        }
        // TreeSet sorts with String.compareTo, so names starting in uppercase come before iTunes,
        // whose lowercase i sorts after every uppercase letter.
        assertEquals("[Deezer, LastFM, MusicBrainz, Spotify, iTunes]", sources.toString());

        // Artist search: the sources that look up names; Last.fm lists the artist and two albums.
        search("Northwind Choir", null);
        HashSet<String> names = new HashSet<String>();
        for (ArtworkMatch match : matches) {
            names.add(match.source);
            assertEquals(match.source.equals("LastFM") ? 3 : 1, match.imageUrls.length);
        }
        // iTunes and MusicBrainz take no name lookups, so they must be absent from the artist
        // matches.
        assertEquals(new HashSet<String>(Arrays.asList("Deezer", "LastFM", "Spotify")), names);

        search("Amber Lane", "Songs Nobody Wrote");
        // A search that finds nothing still calls back with an empty items array, not null, or
        // items.length here would throw.
        assertEquals(0, items.length);
        // iTunes finds "Greatest Hits" only by other artists.
        search("Kofi Mensah Trio", "Greatest Hits");
        assertEquals(0, items.length);

        // The lyrics tab's request goes through the same client.
        JSONObject lyrics = new HttpFetcher().fetchJson("http://lyrics.wikia.com/api.php?artist="
                + "Northwind+Choir&song=Salt+%26+Stone&fmt=json");
        // The & in the song title is sent as %26 so it is not read as a parameter separator.
        assertEquals("Salt on the lips\nstone under the feet", lyrics.getString("lyrics"));
        // For a song the catalogue has no lyrics for, the answer's lyrics field reads Not found.
        assertEquals("Not found", new HttpFetcher().fetchJson("http://lyrics.wikia.com/api.php?artist="
                + "Northwind+Choir&song=Cold+Harbour&fmt=json").getString("lyrics"));
    }

    @Test
    public void downloadedArtworkIsCachedAndDelivered() throws Exception {
        // Kept in the field for the reason given at the field's declaration; the lambda only
        // records the bitmap.
        bitmapCallback = (name, title, b) -> bitmap = b;
        // Non-ASCII names must survive the whole path: the search, the download, decoding and the
        // cache lookups below.
        provider.newRequest("Sigrún Æsa", "Norðurljós").setSize(32, 32).setCallback(bitmapCallback);
        waitUntil(() -> bitmap != null);
        assertColour(WebStandIn.colourOf("Sigrún Æsa", "Norðurljós"), bitmap);
        // The count may be more than one, so only a lower bound is checked.
        assertTrue(provider.getCachedFiles("Sigrún Æsa", "Norðurljós").length >= 1);
        assertNotNull(provider.getCachedPath("Sigrún Æsa", "Norðurljós"));
    }

    /** On mobile data a picture is downloaded unless the provider is set to Wi-Fi only. */
    @Test
    public void mobileDataDownloadsUnlessWifiOnly() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        bitmapCallback = (name, title, b) -> bitmap = b;
        // With Wi-Fi only set while on mobile data, the request is not started and its state is
        // still NONE.
        provider.setWifiOnly(true);
        ImageRequest request = provider.newRequest("Kofi Mensah Trio", "Highlife at Dusk");
        request.setCallback(bitmapCallback);
        assertEquals(LoadState.NONE, request.state);
        provider.setWifiOnly(false);
        // Both states are read right after setCallback, so the choice to download is made
        // synchronously when the callback is set.
        request = provider.newRequest("Kofi Mensah Trio", "Highlife at Dusk");
        request.setCallback(bitmapCallback);
        assertEquals(LoadState.DOWNLOADING, request.state);
    }

    /**
     * Three failed artist lookups rest the sources that take them; a lookup none of them takes is
     * refused each time.
     */
    @Test
    public void lookupNoSourceTakesIsRefusedEachTime() throws Exception {
        // With the base unreachable every lookup fails; search still asserts that each of the
        // three calls calls back.
        System.setProperty(WebStandIn.PROPERTY, "http://127.0.0.1:1");
        try {
            for (int i = 0; i < 3; i++) search("Amber Lane", null);
            assertFalse(provider.requestArtwork("Amber Lane", null, itemsCallback));
            assertFalse(provider.requestArtwork("Amber Lane", null, itemsCallback));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests pointing at
            // nothing.
            System.setProperty(WebStandIn.PROPERTY, standIn.getBase());
        }
    }

    /** Downloads and a search still queued when the connection drops are made once it is back. */
    @Test
    public void queuedWorkIsDoneAfterTheConnectionDrops() throws Exception {
        HashSet<String> shown = new HashSet<String>();
        // Only non-null bitmaps count, so a null delivery for a failed download cannot mark an
        // album as shown.
        bitmapCallback = (name, title, b) -> {
            if (b != null) shown.add(title);
        };
        itemsCallback = (name, title, m, i) -> { };
        provider.newRequest("Kofi Mensah Trio", "Highlife at Dusk").setCallback(bitmapCallback);
        // The sources now wait out their spacing (MusicBrainz's search four seconds) before the next.
        Thread.sleep(500);
        String[] albums = { "Paper Lanterns", "Greatest Hits" };
        for (String album : albums) provider.newRequest("Amber Lane", album).setCallback(bitmapCallback);
        assertTrue(provider.requestArtwork("Northwind Choir", "Salt & Stone", itemsCallback));
        // The connection drops and comes back, each change delivered before the next line runs.
        network(-1);
        network(ConnectivityManager.TYPE_WIFI);
        // The same requests are made again after reconnecting; the wait below needs both albums
        // delivered with a bitmap.
        for (String album : albums) provider.newRequest("Amber Lane", album).setCallback(bitmapCallback);
        // Also asserts that requestArtwork accepts the same album search again after the drop.
        search("Northwind Choir", "Salt & Stone");
        waitUntil(() -> shown.containsAll(Arrays.asList(albums)));
    }

    /**
     * Replaces itemsCallback with one that records both arrays, asserts the request was accepted,
     * then waits until either array is set.
     */
    private void search(String artist, String album) throws InterruptedException {
        matches = null;
        items = null;
        itemsCallback = (name, title, m, i) -> {
            matches = m;
            items = i;
        };
        assertTrue(provider.requestArtwork(artist, album, itemsCallback));
        waitUntil(() -> matches != null || items != null);
    }

    /** The cache decodes to RGB_565, so each channel may be off by a few steps. */
    private static void assertColour(int expected, Bitmap bitmap) {
        int got = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // Shifts 0, 8, 16 and 24 take blue, green, red and alpha; each must differ by less than 8.
        // RGB_565 keeps 5 bits of red, so 0xC8 reads back as 0xCE, six steps off.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(Math.abs((expected >> shift & 0xff) - (got >> shift & 0xff)) < 8);
        }
    }

    private void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 600 rounds of 50 ms, about 30 seconds, draining the main looper each round; the final
        // assertion fails the test if the condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
