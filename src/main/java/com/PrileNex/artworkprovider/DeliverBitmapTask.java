/*
 * Runs on the main looper after a bitmap is decoded from the disk cache, handing it to every
 * pending request whose name, title and size match and removing each one from pendingRequests. A
 * null bitmap puts the matching requests into ERROR, so they show the error placeholder or its
 * fallback.
 */
package com.PrileNex.artworkprovider;

import android.graphics.Bitmap;
import android.util.Log;

class DeliverBitmapTask implements Runnable {
    final ArtworkProvider provider;
    String artist;
    String album;
    ImageSize size;
    Bitmap bitmap;

    public DeliverBitmapTask(ArtworkProvider provider, String artist,
            String album, ImageSize size, Bitmap bitmap) {
        super();
        this.provider = provider;
        this.artist = artist;
        this.album = album;
        this.size = size;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (provider.isShutdown) {
            return;
        }
        ImageRequest r;
        // Walking from the end lets remove(i - 1) run without shifting the entries still to visit.
        for (int i = provider.pendingRequests.size(); i > 0; i--) {
            r = provider.pendingRequests.get(i - 1);
            if (r.matches(artist, album, size)) {
                provider.pendingRequests.remove(i - 1);
                Log.i(ArtworkProvider.TAG, "Setting image "
                        + r.name + " - " + r.title);
                if (bitmap != null) {
                    r.deliver(bitmap);
                } else {
                    r.state = LoadState.ERROR;
                    provider.applyPlaceholder(r);
                }
            }
        }
    }
}
