/*
 * Coordinates artwork requests: an ImageRequest is resolved from the memory cache, then from the
 * default file on disk, then by a download, with placeholder bitmaps shown while it waits. Waiting
 * requests sit in pendingRequests, where DeliverBitmapTask and UpdateLoadingTask find and finish
 * them after the on* callbacks post them to the main looper. Network state decides whether lookups
 * may start and whether downloads are allowed. The database, disk cache, memory cache and
 * downloader are built in the constructor and torn down once by shutdown, after which many methods
 * return early or throw InterruptedException. saveArtwork adds a file by hand, and deleteCached
 * hides an entry until refresh.
 */
package com.PrileNex.artworkprovider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ArtworkProvider {
    static final String TAG = ArtworkProvider.class.getSimpleName();

    /**
     * Requests waiting on a disk decode or a download. processRequest adds and prunes them;
     * DeliverBitmapTask and UpdateLoadingTask remove them when they finish.
     */
    ArrayList<ImageRequest> pendingRequests = new ArrayList<ImageRequest>();
    private BitmapMemoryCache memCache = new BitmapMemoryCache();
    private PlaceholderBitmaps placeholders = new PlaceholderBitmaps(
            this);
    ArtworkListener listener;
    /**
     * Name and title of the latest requestArtwork call; CallbackRunnable discards results for any
     * other pair.
     */
    String currentArtist = null;
    String currentAlbum = null;
    /**
     * Set once under lock by shutdown; most other methods read it without the lock and return
     * early when it is true.
     */
    boolean isShutdown = false;
    /**
     * connected reflects any usable network and gates requestArtwork; allowDownload also honours
     * wifiOnly and gates downloads in processRequest and refresh. Both stay false until
     * updateNetworkState first runs.
     */
    private boolean connected = false;
    private boolean allowDownload = false;
    private final String shutdownMessage = "artwork provider has already been shut down";
    private boolean wifiOnly = false;

    private Context context;
    private Handler mainHandler;
    private File cacheDir;
    ArtworkDatabase database;
    DiskCache fileStore;
    private ArtworkManager downloader;

    public BitmapMemoryCache getMemoryCache() throws InterruptedException {
        checkNotShutdown();
        return memCache;
    }

    public ArtworkDatabase getDatabase() throws InterruptedException {
        checkNotShutdown();
        return database;
    }

    public DiskCache getFileStore() throws InterruptedException {
        checkNotShutdown();
        return fileStore;
    }

    public void setLoggingEnabled(boolean enabled) {
    }

    public void setWifiOnly(boolean wifiOnly) {
        this.wifiOnly = wifiOnly;
        updateNetworkState();
    }

    public Bitmap getLoadingBitmap() {
        return placeholders.loadingBitmap;
    }

    public Bitmap getDownloadingBitmap() {
        return placeholders.downloadingBitmap;
    }

    public Bitmap getDefaultBitmap() {
        return placeholders.defaultBitmap;
    }

    public Bitmap getSecondaryBitmap() {
        return placeholders.secondaryBitmap;
    }

    public Bitmap getTertiaryBitmap() {
        return placeholders.tertiaryBitmap;
    }

    /**
     * Guards only the isShutdown check-and-set in shutdown and the check in checkNotShutdown.
     */
    private Object lock = new Object();
    BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    public ArtworkProvider(Context context) {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());

        // getExternalCacheDir returns null when external storage is unavailable, so the
        // app-private cache directory is used instead.
        File external = context.getExternalCacheDir();
        if (external == null) {
            external = context.getCacheDir();
        }
        cacheDir = new File(external, "artwork");
        cacheDir.mkdirs();
        // The database, disk cache and downloader are created here under the artwork directory and
        // are used by every request path.
        this.database = new ArtworkDatabase(cacheDir);
        this.fileStore = new DiskCache(context, cacheDir, this);
        downloader = new ArtworkManager(this);

        // The receiver registered here is unregistered in shutdown.
        IntentFilter filter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectivityReceiver, filter);
    }

    public void trimMemory() {
       clearMemoryCache();
    }

    /**
     * Classifies the active network and derives both flags. Wi-Fi, WiMAX, Bluetooth and Ethernet
     * count as wifi; any other type counts as connected only while not roaming. Example: a roaming
     * mobile link gives connected=false and allowDownload=false; a home mobile link with wifiOnly
     * set gives connected=true and allowDownload=false.
     */
    void updateNetworkState() {
        ConnectivityManager connManager = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        boolean connected = false;
        boolean wifi = false;
        if (info != null && info.isConnected()) {
            connected = true;
            switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_BLUETOOTH:
            case ConnectivityManager.TYPE_ETHERNET:
                wifi = true;
                break;
            default:
                // roaming disallowed
                if (info.isRoaming()) {
                    connected = false;
                }
                break;
            }
        }
        this.connected = connected;
        this.allowDownload = connected;
        if (this.wifiOnly && !wifi) {
            this.allowDownload = false;
        }
        // releaseAll is called on every update that leaves downloads disallowed, not only when the
        // flag changes.
        if (!this.allowDownload) {
            this.downloader.releaseAll();
        }
    }

    /**
     * Static helper that delegates to DiskCache.decodeFile with the target width, height and crop
     * flag.
     */
    public static Bitmap decodeSampled(File file, int width, int height,
            boolean crop) throws IOException {
        return DiskCache.decodeFile(file, width, height, crop);
    }

    /**
     * An id of 0 leaves that placeholder as it was, so callers can set some placeholders and keep
     * the rest. Ignored after shutdown.
     */
    public void setPlaceholders(int defaultId, int secondaryId, int tertiaryId,
            int loadingId, int downloadingId, int errorId) {
        if (isShutdown) {
            return;
        }
        if (defaultId != 0) {
            placeholders.defaultBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), defaultId);
        }
        if (secondaryId != 0) {
            placeholders.secondaryBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), secondaryId);
        }
        if (tertiaryId != 0) {
            placeholders.tertiaryBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), tertiaryId);
        }
        if (loadingId != 0) {
            placeholders.loadingBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), loadingId);
        }
        if (downloadingId != 0) {
            placeholders.downloadingBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), downloadingId);
        }
        if (errorId != 0) {
            placeholders.errorBitmap = BitmapFactory.decodeResource(
                    this.context.getResources(), errorId);
        }
    }

    /**
     * Reports shutdown as a checked InterruptedException, which the getters and on* callbacks pass
     * on to their callers.
     */
    private void checkNotShutdown() throws InterruptedException {
        synchronized (this.lock) {
            if (this.isShutdown) {
                throw new InterruptedException(shutdownMessage);
            }
        }
    }

    public void clearMemoryCache() {
        if (isShutdown) {
            return;
        }
        memCache.clear();
    }

    /**
     * Only the first call proceeds, because the flag is tested and set under lock. The downloader
     * is stopped, the receiver unregistered and queued main-thread tasks dropped before the
     * database is closed and the caches are released.
     */
    public void shutdown() {
        synchronized (this.lock) {
            if (isShutdown) {
                return;
            }
            isShutdown = true;
        }
        downloader.stop();
        downloader = null;
        context.unregisterReceiver(connectivityReceiver);
        // Removes every task posted to mainHandler that has not yet run; a task already running
        // still checks isShutdown itself.
        mainHandler.removeCallbacksAndMessages(null);
        this.database.close();
        this.database = null;
        this.fileStore = null;
        memCache.clear();
        memCache = null;
    }

    /**
     * Clears the disabled and blacklist marks for the entry and invalidates the downloader's state
     * for it, then starts a new download only when allowDownload is true; otherwise the entry just
     * becomes eligible again.
     */
    public void refresh(String name, String title) {
        if (isShutdown) {
            return;
        }
        this.database.removeDisabled(name, title);
        this.database.removeBlacklist(name, title);
        this.downloader.invalidate(name, title);
        if (allowDownload) {
            this.downloader.requestDownload(name, title);
        }
    }

    /**
     * Only marks the entry disabled, so processRequest shows a placeholder for it; no file is
     * deleted here, and refresh clears the mark.
     */
    public void deleteCached(String name, String title) {
        if (isShutdown) {
            return;
        }
        this.database.addDisabled(name, title);
    }

    /**
     * Copies an existing file into the store's directory for the entry and makes it the default,
     * album-level when title is given and artist-level otherwise. A missing file or a failed copy
     * returns silently without recording a default file.
     */
    public void saveArtwork(String name, String title, File file) {
        if (isShutdown) {
            return;
        }
        if (!file.exists() || !file.isFile()) {
            return;
        }
        int artistId = this.database.resolveArtistId(name, true);
        // Stays -1 when title is null, which selects the artist-level default below.
        int albumId = -1;
        if (title != null) {
            albumId = this.database.resolveAlbumId(name, title, true);
        }

        File dest;
        try {
            File dir = this.fileStore.ensureDirectory(name, title);
            dest = new File(dir, file.getName());
            copyFile(file, dest);
        } catch (IOException e) {
            return;
        } catch (InterruptedException e) {
            return;
        }

        if (albumId != -1) {
            this.database
                    .setAlbumDefaultFile(albumId, dest.getName(), true);
        } else {
            this.database
                    .setArtistDefaultFile(artistId, dest.getName(), true);
        }
        // Clearing the disabled mark and removing memCache entries for these ids lets the next
        // request pick up the new default file.
        this.database.removeDisabled(name, title);
        this.memCache.removeEntries(artistId, albumId);
    }

    /**
     * Copies in 1 KB chunks; both streams close through try-with-resources even when a read or
     * write fails.
     */
    private void copyFile(File src, File dest) throws IOException {
        // Opening a FileOutputStream on the source would truncate it before it is read, so a copy
        // onto itself is skipped.
        if (src.getAbsolutePath().equals(dest.getAbsolutePath())) {
            return;
        }

        try (InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Returns null after shutdown or when a title is given but the album is unknown; otherwise the
     * store lists files for the ids, with -1 standing for an artist-level lookup.
     */
    public File[] getCachedFiles(String name, String title) {
        if (isShutdown) {
            return null;
        }
        int artistId = this.database.getArtistId(name);
        int albumId = -1;
        if (title != null) {
            albumId = this.database.getAlbumId(name, title);
            if (albumId == -1) {
                return null;
            }
        }

        return fileStore.listCachedFiles(artistId, albumId);
    }

    /**
     * Yields the absolute path of the default file, or null when the name is empty, the artist is
     * unknown, no default file is recorded or the store cannot resolve it. An empty title selects
     * the artist-level file.
     */
    public String getCachedPath(String name, String title)
            throws InterruptedException {
        checkNotShutdown();
        String path = null;
        if (ImageUtils.isNotEmpty(name)) {
            int artistId = database.getArtistId(name);
            if (artistId >= 0) {
                if (ImageUtils.isNotEmpty(title)) {
                    int albumId = database.getAlbumId(name, title);
                    if (database.hasAlbumDefaultFile(albumId)) {
                        File f = fileStore.resolveFile(artistId, albumId);
                        if (f != null) {
                            path = f.getAbsolutePath();
                        }
                    }
                } else {
                    if (database.hasArtistDefaultFile(artistId)) {
                        File f = fileStore.resolveFile(artistId, -1);
                        if (f != null) {
                            path = f.getAbsolutePath();
                        }
                    }
                }
            }
        }
        return path;
    }

    public ImageRequest newRequest(String name, String title) {
        return new ImageRequest(this, name, title);
    }

    /**
     * Shows the first available of: the given bitmap, the tertiary placeholder for a request whose
     * index is not -1, the secondary one for an album request, then the default. Example: with
     * bitmap null, index -1 and a title set, the secondary bitmap is shown if set, else the
     * default; if none is set nothing is shown.
     */
    void deliverFallback(ImageRequest request, Bitmap bitmap) {
        if (bitmap != null) {
            request.showBitmap(bitmap);
            return;
        }
        if (request.index != -1 && placeholders.tertiaryBitmap != null) {
            request.showBitmap(placeholders.tertiaryBitmap);
            return;
        }
        if (request.title != null
                && placeholders.secondaryBitmap != null) {
            request.showBitmap(placeholders.secondaryBitmap);
            return;
        }
        if (placeholders.defaultBitmap != null) {
            request.showBitmap(placeholders.defaultBitmap);
            return;
        }
    }

    /**
     * Resolves a request in order: memory cache, the recorded default file on disk, then a
     * download, showing the matching placeholder while it waits. Waiting requests are added to
     * pendingRequests for DeliverBitmapTask or UpdateLoadingTask to finish.
     */
    void processRequest(ImageRequest request) {
        if (isShutdown) {
            return;
        }

        ImageView view = null;
        if (request.imageViewRef != null) {
            view = request.imageViewRef.get();
        }
        BitmapCallback callback = null;
        if (request.callbackRef != null) {
            callback = request.callbackRef.get();
        }

        // Both targets are held weakly; once neither survives there is nobody to deliver to.
        if (view == null && callback == null) {
            return;
        }

        // disabled, no need to bother
        if (request.name == null
                || database.isDisabled(request.name, request.title)) {
            // A null name is handled like a disabled entry: the placeholder chosen by the
            // request's current state is shown.
            applyPlaceholder(request);
            return;
        }

        // Built once so the memory-cache lookup, the disk queue and the later match in
        // DeliverBitmapTask all use the same size.
        ImageSize size = request.buildSize();

        if (view != null) {
            // cancel existing pending requests for the view
            for (int i = pendingRequests.size(); i > 0; i--) {
                // Iterates from the end so remove(i - 1) leaves unvisited indexes valid. An older
                // request is dropped when it targets the same view, the same non-null callback, or
                // when both its references are gone.
                ImageRequest r = pendingRequests.get(i - 1);
                ImageView v = (r.imageViewRef != null) ? r.imageViewRef.get() : null;
                BitmapCallback back = (r.callbackRef != null) ? r.callbackRef.get() : null;
                if ((v == view && v != null)
                        || (back == callback && back != null)
                        || (v == null && back == null)) {
                    // we are no longer waiting for this
                    pendingRequests.remove(i - 1);
                }
            }
        }

        // Album requests use getAlbumBitmap and queueAlbumArt. Artist requests use getArtistBitmap
        // and queueArtistArt.
        if (request.title != null) {
            // album
            int albumId = this.database.getAlbumId(request.name,
                    request.title);
            // A known album may already be decoded at this size in memory; otherwise, if a default
            // file is recorded, a decode is queued with the request's aborted flag and the request
            // waits in LOADING.
            if (albumId >= 0) {
                Bitmap bitmap = this.memCache.getAlbumBitmap(albumId,
                        size);
                if (bitmap != null) {
                    request.deliver(bitmap);
                    return;
                }

                if (this.database.hasAlbumDefaultFile(albumId)) {
                    request.state = LoadState.LOADING;
                    applyPlaceholder(request);
                    this.fileStore.queueAlbumArt(this.database,
                            albumId, size, request.aborted);
                    pendingRequests.add(request);
                    return;
                }
            }

            // When downloads are disallowed or requestDownload returns false, the request is left
            // in NONE with its fallback placeholder; the listener is told only when a download
            // starts.
            if (allowDownload && this.downloader.requestDownload(
                    request.name, request.title)) {
                request.state = LoadState.DOWNLOADING;
                applyPlaceholder(request);
                // still need to make sure we deliver the right item
                // when the download is done
                pendingRequests.add(request);
                if (listener != null) {
                    this.listener.onDownloadRequested(request.name,
                            request.title);
                }
            } else {
                request.state = LoadState.NONE;
                applyPlaceholder(request);
            }

        } else {
            // artist
            int artistId = this.database.getArtistId(request.name);
            // Same order as the album branch, keyed by the artist id and using the artist-level
            // cache and default file.
            if (artistId >= 0) {
                Bitmap bitmap = this.memCache.getArtistBitmap(
                        artistId, size);
                if (bitmap != null) {
                    request.deliver(bitmap);
                    return;
                }

                if (this.database.hasArtistDefaultFile(artistId)) {
                    request.state = LoadState.LOADING;
                    applyPlaceholder(request);
                    this.fileStore.queueArtistArt(this.database,
                            artistId, size, request.aborted);
                    pendingRequests.add(request);
                    return;
                }
            }

            if (allowDownload && this.downloader.requestDownload(
                    request.name, null)) {
                request.state = LoadState.DOWNLOADING;
                applyPlaceholder(request);
                // still need to make sure we deliver the right item
                // when the download is done
                pendingRequests.add(request);
                if (listener != null) {
                    this.listener.onDownloadRequested(request.name,
                            request.title);
                }
            } else {
                applyPlaceholder(request);
            }
        }
    }

    /**
     * Maps state to placeholder: ERROR, DOWNLOADING and LOADING try their own bitmap first and
     * fall through deliverFallback's chain when it is null; NONE goes straight to the chain;
     * LOADED returns without touching the view.
     */
    void applyPlaceholder(ImageRequest request) {
        if (request.state == LoadState.LOADED) {
            return; // done already
        }

        if (request.state == LoadState.ERROR) {
            deliverFallback(request, placeholders.errorBitmap);
        } else if (request.state == LoadState.DOWNLOADING) {
            deliverFallback(request, placeholders.downloadingBitmap);
        } else if (request.state == LoadState.LOADING) {
            deliverFallback(request, placeholders.loadingBitmap);
        }

        if (request.state == LoadState.NONE) {
            deliverFallback(request, null);
        }
    }

    /**
     * Records in the blacklist that this source found nothing for the entry; refresh() clears it.
     */
    protected void onNotFound(String source, String artist, String album)
            throws InterruptedException {
        checkNotShutdown();
        getDatabase().addBlacklist(source, artist, album);
    }

    /**
     * Hands the decoded bitmap to a DeliverBitmapTask on the main looper, which matches it against
     * pendingRequests by name, title and size.
     */
    protected void onLoadedFromCache(int artistId, String name, int albumId,
            String title, ImageSize size, Bitmap bitmap)
            throws InterruptedException {
        checkNotShutdown();
        Log.d(TAG, "Loaded from cache " + name + " - " + title);
        mainHandler.post(new DeliverBitmapTask(this, name, title, size, bitmap));
    }

    /**
     * Posts an UpdateLoadingTask so pending requests for the entry are moved to LOADING or
     * released on the main looper.
     */
    protected void onLoadingChanged(String name, String title, boolean loading)
            throws InterruptedException {
        checkNotShutdown();
        mainHandler.post(new UpdateLoadingTask(this, name, title, loading));
    }

    /**
     * Posts the results to the main looper; CallbackRunnable then drops them unless they are for
     * the latest requestArtwork call.
     */
    protected void onResultsReady(String name, String title,
            ArtworkMatch[] matches, ArtworkItem[] items,
            WeakReference<ItemsCallback> callbackref)
            throws InterruptedException {
        checkNotShutdown();
        mainHandler.post(new CallbackRunnable(this, name, title, matches, items,
                callbackref));
    }

    /**
     * Submit a request for artwork without using an imageview
     */
    public boolean requestArtwork(String name, String title,
            ItemsCallback callback) throws InterruptedException {
        checkNotShutdown();

        // Recorded before the lookup starts, so results from any earlier call are discarded by
        // CallbackRunnable. Returns false without a lookup when no network is connected; wifiOnly
        // does not block it because only connected is checked.
        currentArtist = name;
        currentAlbum = title;
        if (connected) {
            return downloader.beginLookup(name, title, callback);
        } else {
            return false;
        }
    }
}
