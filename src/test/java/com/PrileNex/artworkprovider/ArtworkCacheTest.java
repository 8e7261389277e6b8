/*
 * Robolectric tests of the artwork provider's local paths, run with native graphics so bitmaps
 * hold real pixels. They check that a saved file comes back through an image request, that
 * blacklist removal covers every source, that a failed download reports no file, and that an
 * ArtworkView's fade ends at full colour. The asynchronous tests poll with short sleeps, draining
 * the main looper so posted callbacks can run, and give up after about five seconds before
 * asserting.
 */
package com.PrileNex.artworkprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.PrileNex.mosaicplayer.AppController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ArtworkCacheTest {

    @Test
    public void savedArtworkIsDeliveredFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A 16x16 solid red PNG written to the app's cache directory is the file handed to
        // saveArtwork.
        Bitmap source = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File png = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ArtworkProvider provider = new ArtworkProvider(context);
        // The request asks for the same 16x16 size, so the centre pixel (8, 8) must still be pure
        // red if the saved file is what gets delivered.
        provider.saveArtwork("Artist", "Album", png);
        // A one-element array lets the lambda store the bitmap, because captured locals must be
        // effectively final.
        final Bitmap[] got = new Bitmap[1];
        provider.newRequest("Artist", "Album").setSize(16, 16)
                .setCallback((name, title, bitmap) -> got[0] = bitmap);
        // Up to 100 rounds of 50 ms, about five seconds, with the main looper drained each round
        // so the callback can run.
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        assertEquals(Color.RED, got[0].getPixel(8, 8));
        // Exactly one cached file for the pair: saving once must not leave duplicates.
        assertEquals(1, provider.getCachedFiles("Artist", "Album").length);
        provider.shutdown();
    }

    @Test
    public void blacklistRemovedForEverySource() {
        // The database gets its own folder under the cache directory; mkdirs does nothing if it
        // already exists.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blacklist");
        dir.mkdirs();
        ArtworkDatabase db = new ArtworkDatabase(dir);
        db.addBlacklist("iTunes", "Artist", "Album");
        db.addBlacklist("Deezer", "Artist", "Album");
        // Removal names only artist and album, yet both the iTunes and Deezer entries must go,
        // leaving getBlacklist returning null.
        db.removeBlacklist("Artist", "Album");
        assertNull(db.getBlacklist());
        db.close();
    }

    /** A picture whose download fails is reported as no file, so it cannot become the default. */
    @Test
    public void failedDownloadReportsNoFile() throws Exception {
        ArtworkProvider provider = new ArtworkProvider(RuntimeEnvironment.getApplication());
        // Starts as a non-null File, so the final assertNull shows the callback ran and passed
        // null, not that it never ran.
        final File[] reported = { new File("none") };
        ArtworkManager manager = new ArtworkManager(provider) {
            @Override
            protected void onDownloadFinished(String artist, String album, String source, File file) {
                reported[0] = file;
            }
        };
        // Both lookup kinds are allowed; the name lookup finds nothing and the album lookup
        // returns one item whose only image URL cannot be reached.
        ArtworkFetcher source = new ArtworkFetcher(manager) {
            public String getSourceName() { return "Test"; }
            protected boolean isNameLookupAllowed() { return true; }
            protected boolean isAlbumLookupAllowed() { return true; }
            public ArtworkMatch fetchByName(String name) { return null; }
            public ArtworkItem fetch(String name, String title) {
                ArtworkItem item = new ArtworkItem();
                item.imageUrls = new String[] { "http://127.0.0.1:1/cover.png" };
                return item;
            }
        };
        // enqueue must accept the request; the loop then waits, up to about five seconds, while
        // the source's worker field is still set.
        assertTrue(source.enqueue("Artist", "Album", null));
        for (int i = 0; i < 100 && source.worker != null; i++) {
            Thread.sleep(50);
        }
        assertNull(reported[0]);
        provider.shutdown();
    }

    /** A bitmap set on a fading view fades in; after a fade to nothing, the next is drawn in full. */
    @Test
    public void artworkViewFadesInAndDrawsAfterwardsAtFullStrength() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArtworkView view = new ArtworkView(context);
        view.layout(0, 0, 8, 8);
        // With fading on, the first draw starts the fade; drawnAfterFade draws again 1.1 seconds
        // later, when the red must be at full strength.
        view.setFadingEnabled(true);
        view.setBitmap(solid(Color.RED));
        assertEquals(Color.RED, drawnAfterFade(view));
        // After reset the view fades to nothing; the next bitmap, set with fading off, must then
        // draw full blue on its very first draw.
        view.reset();
        drawnAfterFade(view);
        view.setFadingEnabled(false);
        view.setBitmap(solid(Color.BLUE));
        assertEquals(Color.BLUE, drawn(view));
        // Releases the AppController singleton the view's use left behind, so later tests start
        // without it.
        AppController.peekInstance().release(context);
    }

    /**
     * Two draws 1.1 seconds of real time apart: the first lets the fade begin, the second reads
     * the colour it has reached.
     */
    private static int drawnAfterFade(ArtworkView view) throws InterruptedException {
        drawn(view);
        Thread.sleep(1100);
        return drawn(view);
    }

    /**
     * Draws onto a fresh 8x8 bitmap, matching the 8x8 layout the test gives the view, and returns
     * the centre pixel (4, 4).
     */
    private static int drawn(ArtworkView view) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    private static Bitmap solid(int colour) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        return b;
    }
}
