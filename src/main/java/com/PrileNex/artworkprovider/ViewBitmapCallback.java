/*
 * Feeds a bitmap delivered for an ArtworkView back into that view, ignoring it while the view has
 * no area or once the view shows another artist or album.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;

class ViewBitmapCallback implements BitmapCallback {

    final ArtworkView view;

    ViewBitmapCallback(ArtworkView view) {
        this.view = view;
    }

    @Override
    public void onLoaded(String name, String title, Bitmap bitmap) {
        if (view.bounds.width() == 0 || view.bounds.height() == 0) {
            return;
        }
        if (!ImageUtils.equalsIgnoreCase(view.artistName, name)
                || !ImageUtils.equalsIgnoreCase(view.albumName, title)) {
            // the view is no longer interested in the fetched bitmap
            return;
        }
        if (bitmap == null) {
            // Only a weak reference to the received bitmap is kept; a null result clears it.
            view.receivedBitmapRef = null;
        } else {
            view.receivedBitmapRef = new WeakReference<Bitmap>(bitmap);
        }
        view.fadingBitmap = view
                .processReceived(bitmap);
        // With neither a loading state nor fading, fadingBitmap is cleared and the view is
        // invalidated at once; otherwise fadingBitmap stays set.
        if (view.loading == false && view.fadingEnabled == false) {
            // no loading state
            view.fadingBitmap = null;
            view.invalidate();
        }
        view.bitmapChanged = true;
    }
}
