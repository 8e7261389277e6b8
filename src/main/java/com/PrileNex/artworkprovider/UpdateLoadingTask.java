/*
 * Runs on the main looper when loading for an artist or album starts or stops. It notifies the
 * listener, then for each pending request matching the name and title: when loading, it switches
 * the request to LOADING and queues a disk-cache decode at that request's own size; when not, it
 * resets the request to NONE, shows its fallback placeholder and drops it from pendingRequests.
 */
package com.PrileNex.artworkprovider;

class UpdateLoadingTask implements Runnable {
    final ArtworkProvider provider;
    String artist;
    String album;
    boolean loading;

    public UpdateLoadingTask(ArtworkProvider provider, String artist,
            String album, boolean loading) {
        super();
        this.provider = provider;
        this.artist = artist;
        this.album = album;
        this.loading = loading;
    }

    @Override
    public void run() {
        if (provider.isShutdown) {
            return;
        }
        if (provider.listener != null) {
            provider.listener.onLoadingChanged(artist, album, loading);
        }

        int artistId = provider.database.getArtistId(artist);
        int albumId = provider.database.getAlbumId(artist, album);

        // are all matching requests aborted?
        boolean aborted = true;
        ImageRequest r;
        for (int i = provider.pendingRequests.size(); i > 0; i--) {
            r = provider.pendingRequests.get(i - 1);
            if (r.matches(artist, album, null)) {
                // Starts true and ANDs in each match's flag, so two matches flagged true and false
                // give false; with no matches it stays true but is never used.
                aborted &= r.aborted;
            }
        }

        for (int i = provider.pendingRequests.size(); i > 0; i--) {
            r = provider.pendingRequests.get(i - 1);
            if (r.matches(artist, album, null)) {
                // Every decode queued here carries the combined flag, not the request's own.
                if (loading) {
                    r.state = LoadState.LOADING;
                    provider.applyPlaceholder(r);

                    if (album != null) {
                        provider.fileStore.queueAlbumArt(
                                provider.database, albumId, r.buildSize(),
                                aborted);
                    } else {
                        provider.fileStore.queueArtistArt(
                                provider.database, artistId, r.buildSize(),
                                aborted);
                    }
                } else {
                    r.state = LoadState.NONE;
                    provider.applyPlaceholder(r);
                    provider.pendingRequests.remove(i - 1);
                }
            }
        }
    }
}
