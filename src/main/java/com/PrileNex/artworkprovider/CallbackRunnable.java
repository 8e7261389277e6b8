/*
 * Delivers lookup results to an ItemsCallback on the main looper, where
 * ArtworkProvider.onResultsReady posts it, and drops them after shutdown or once a newer lookup
 * has started.
 */
package com.PrileNex.artworkprovider;

import java.lang.ref.WeakReference;

class CallbackRunnable implements Runnable {
    final ArtworkProvider provider;
    String name;
    String title;
    ArtworkMatch[] matches;
    ArtworkItem[] items;
    WeakReference<ItemsCallback> callbackref;

    public CallbackRunnable(ArtworkProvider provider, String name,
            String title, ArtworkMatch[] matches, ArtworkItem[] items,
            WeakReference<ItemsCallback> callbackref) {
        super();
        this.provider = provider;
        this.name = name;
        this.title = title;
        this.matches = matches;
        this.items = items;
        this.callbackref = callbackref;
    }

    @Override
    public void run() {
        if (provider.isShutdown) {
            return;
        }
        
        // requestArtwork overwrites currentArtist and currentAlbum on each call, so results for an
        // earlier lookup fail this case-insensitive check.
        if (!ImageUtils.equalsIgnoreCase(this.name, this.provider.currentArtist)
                || !ImageUtils.equalsIgnoreCase(this.title, this.provider.currentAlbum)) {
            return;
        }

        // The callback is held weakly; if it has been collected the results are discarded.
        ItemsCallback cb = callbackref.get();
        if (cb != null) {
            cb.onResults(name, title, matches, items);
        }
    }
}
