/*
 * Receives a loaded bitmap with the name and title it was requested for.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

public interface BitmapCallback {
    public void onLoaded(String name, String title, Bitmap bitmap);
}
