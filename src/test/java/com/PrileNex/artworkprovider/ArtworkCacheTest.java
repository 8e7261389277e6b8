package com.PrileNex.artworkprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class ArtworkCacheTest {

    @Test
    public void savedArtworkIsDeliveredFromTheCache() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap source = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File png = new File(context.getCacheDir(), "cover.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        ArtworkProvider provider = new ArtworkProvider(context);
        provider.saveArtwork("Artist", "Album", png);
        final Bitmap[] got = new Bitmap[1];
        provider.newRequest("Artist", "Album").setSize(16, 16)
                .setCallback((name, title, bitmap) -> got[0] = bitmap);
        for (int i = 0; i < 100 && got[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(got[0]);
        assertEquals(Color.RED, got[0].getPixel(8, 8));
        assertEquals(1, provider.getCachedFiles("Artist", "Album").length);
        provider.shutdown();
    }
}
