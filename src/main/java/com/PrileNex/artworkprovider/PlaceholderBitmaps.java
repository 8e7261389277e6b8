/*
 * Holds the placeholder bitmaps ArtworkProvider shows by load state; each stays null until
 * setPlaceholders assigns it, and a null one is skipped for the next fallback.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

class PlaceholderBitmaps {
    Bitmap defaultBitmap;
    Bitmap secondaryBitmap;
    Bitmap tertiaryBitmap;
    Bitmap errorBitmap;
    Bitmap loadingBitmap;
    Bitmap downloadingBitmap;
    final ArtworkProvider provider;

    PlaceholderBitmaps(ArtworkProvider provider) {
        this.provider = provider;
    }
}
