/*
 * Coordinates artwork fetching across five sources, using the pending list as the lock for all
 * shared state. requestDownload sends an artist/album pair to every source that accepts it and
 * counts the acceptances. Each source later reports through onDownloadFinished, which saves the
 * first file found as the default in the store's database and drops the request once every source
 * has answered. beginLookup runs a single interactive lookup, held in current, whose partial
 * results onSourceResult collects and passes to the store when the last source reports. After
 * stop, no new request is accepted.
 */
package com.PrileNex.artworkprovider;

import android.util.Log;

import com.PrileNex.artworkprovider.providers.DeezerProvider;
import com.PrileNex.artworkprovider.providers.ITunesProvider;
import com.PrileNex.artworkprovider.providers.LastFmProvider;
import com.PrileNex.artworkprovider.providers.MusicBrainzProvider;
import com.PrileNex.artworkprovider.providers.SpotifyProvider;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class ArtworkManager {
	private static final String TAG = ArtworkManager.class.getSimpleName();

	/**
	 * Filled once in the constructor; array order is the order in which sources are offered each
	 * request.
	 */
	private ArtworkFetcher[] sources;
	/**
	 * Holds only download requests, never lookups, and doubles as the monitor guarding both this
	 * list and current.
	 */
	private ArrayList pending;
	private ArtworkProvider store;
	/**
	 * The one interactive lookup in progress, or null; a lookup for another pair replaces it, so
	 * late reports for the old one fail onSourceResult's identity check.
	 */
	private DownloadRequest current = null;
	/**
	 * Set only by stop and never cleared here; once true, requestDownload and beginLookup return
	 * false at once.
	 */
	private boolean stopped = false;

	public ArtworkManager(ArtworkProvider artStore) {
		store = artStore;
		pending = new ArrayList();
		ArrayList list = new ArrayList();
		list.add(new ITunesProvider(this));
		list.add(new MusicBrainzProvider(this));
		list.add(new DeezerProvider(this));
		list.add(new LastFmProvider(this));
		list.add(new SpotifyProvider(this));

		sources = new ArtworkFetcher[list.size()];
		list.toArray(sources);
		// Must run after sources is filled, because restoring hands each blacklist entry to the
		// matching source.
		try {
			restoreFromStore();
		} catch (InterruptedException e) {
			// interrupted while restoring: continue without pending entries
		}
	}

	protected void stop() {
		// Repeated calls do nothing, so the queues are cleared only once.
		if (!stopped) {
			stopped = true;
			for (int i = 0; i < sources.length; i++) {
				sources[i].clearQueue();
			}
		}
	}

	/**
	 * Unlike stop, this leaves stopped false, so new requests are still accepted afterwards.
	 */
	protected void releaseAll() {
		for (int i = 0; i < sources.length; i++) {
			sources[i].clearQueue();
		}
		try {
			synchronized (pending) {
				for (int i = 0; i < pending.size(); i++) {
					DownloadRequest r = (DownloadRequest) pending.get(i);
					// Each abandoned request is reported to the store as no longer loading.
					store.onLoadingChanged(r.artist, r.album, false);
				}
				// The queues are empty now, so no source will report on these: each can be asked
				// for again.
				pending.clear();
				current = null;
			}
		} catch (InterruptedException e) {
			// interrupted: stop notifying
		}

	}

	/**
	 * Each blacklist entry goes to the source whose name equals the entry's provider field.
	 */
	private void restoreFromStore() throws InterruptedException {
		ArtworkKey[] list = store.getDatabase().getBlacklist();
		if (list != null) {
			for (int i = 0; i < list.length; i++) {
				ArtworkKey item = list[i];
				for (int x = 0; x < sources.length; x++) {
					// Names are compared case-sensitively; an entry that matches no source is
					// skipped.
					if (sources[x].getSourceName().equals(item.provider)) {
						sources[x].addNotFound(item.artist, item.album);
					}
				}
			}
		}
	}

	/**
	 * Clears the pair's not-found mark in every source, so a later request can fetch it again.
	 */
	public void invalidate(String artist, String album) {
		for (int x = 0; x < sources.length; x++) {
			sources[x].removeNotFound(artist, album);
		}
	}

	/**
	 * The file is named after the URL's base name without its extension, inside the folder the
	 * file store prepares for the pair.
	 */
	protected File fileFor(String artist, String album, String url)
			throws InterruptedException {
		return new File(store.getFileStore().ensureDirectory(artist, album),
				baseName(url));
	}

	public boolean requestDownload(String artist, String album) {
		if (stopped)
			return false;
		// The default locale is used for lowercasing. This list also rejects "unknown" and
		// "various artists", which beginLookup lets through.
		String art = artist.toLowerCase(Locale.getDefault());
		if (art.equals("unknown") || art.equals("various artists")
				|| art.equals("va") || art.equals("<unknown>")
				|| art.equals("v/a")) {
			return false;
		}
		synchronized (pending) {
			for (int i = 0; i < pending.size(); i++) {
				DownloadRequest item = (DownloadRequest) pending.get(i);
				// Matching ignores case, so "ABBA"/"Gold" joins an existing "abba"/"gold" request
				// and reports true without enqueueing again.
				if (ImageUtils.equalsIgnoreCase(item.artist, artist)
						&& ImageUtils.equalsIgnoreCase(item.album, album)) {
					// already downloading
					return true;
				}
			}
			DownloadRequest req = new DownloadRequest();
			req.artist = artist;
			req.album = album;

			for (int i = 0; i < sources.length; i++) {
				// A null third argument marks a plain download. If 3 of the 5 sources accept,
				// pendingSources becomes 3 and three reports are expected.
				if (sources[i].enqueue(artist, album, null)) {
					req.pendingSources++;
				}

			}
			if (req.pendingSources > 0) {
				Log.d(TAG, "Starting download " + artist + " - " + album);
				pending.add(req);
				return true;
			}
			// No source accepted the pair, so nothing is recorded and nothing will report back.
			return false;
		}

	}

	public boolean beginLookup(String artist, String album,
			ItemsCallback callback) {
		if (stopped)
			return false;
		String art = artist.toLowerCase(Locale.getDefault());
		if (art.equals("<unknown>") || art.equals("va") || art.equals("v/a")) {
			return false;
		}
		synchronized (pending) {
			// A repeat call for the lookup already running returns true without enqueueing it
			// again.
			if (current != null
					&& ImageUtils.equalsIgnoreCase(artist, current.artist)
					&& ImageUtils.equalsIgnoreCase(album, current.album)) {
				return true;
			}
			current = new DownloadRequest(); 
			current.artist = artist;
			current.album = album;
			// With a null album, only artistMatches is created; otherwise only albumItems.
			if (album == null) {
				current.artistMatches = new ArrayList();
			} else {
				current.albumItems = new ArrayList();
			}
			// A weak reference, so a caller holding the callback can still be collected while
			// sources work.
			current.callback = new WeakReference(callback);
			for (int i = 0; i < sources.length; i++) {
				if (sources[i].enqueue(artist, album, current)) {
					current.pendingSources++;
				}

			}
			if (current.pendingSources > 0) {
				return true;
			}
			// No source took it: nothing will report, so a repeat call must not find it current.
			current = null;
		}
		return false;

	}

	private String baseName(String file) {
		int ind = file.lastIndexOf('/');
		if (ind > 0) {
			file = file.substring(ind + 1);
		}
		ind = file.lastIndexOf('.');
		if (ind >= 0) {
			return file.substring(0, ind);
		}
		return file;
	}

	protected void recordNotFound(String source, String artist, String album)
			throws InterruptedException {
		store.onNotFound(source, artist, album);
	}

	/**
	 * Either argument may be null when a source found nothing. Each call reduces the count, and
	 * once it reaches zero the collected lists are turned into arrays; an array is null if its
	 * list was never created.
	 */
	protected void onSourceResult(ArtworkMatch artistMatch, ArtworkItem albumItem, DownloadRequest  request) throws InterruptedException
	{
		synchronized (pending) { 
			if (current == request)
			{
				if (artistMatch != null) {
					request.artistMatches.add(artistMatch);
				}
				if (albumItem != null) {
					request.albumItems.add(albumItem);
				}
				request.pendingSources--;
				if (request.pendingSources == 0) {
					pending.remove(request);
					ArtworkMatch [] matches = null;
					ArtworkItem [] items = null;
					if (request.artistMatches !=null) {
						matches = new ArtworkMatch[request.artistMatches.size()];
						request.artistMatches.toArray(matches);
					}
					if (request.albumItems !=null) {
						items = new ArtworkItem[request.albumItems.size()];
						request.albumItems.toArray(items);
					}
					// Cleared before notifying the store, so the store's handler sees no lookup in
					// progress.
					current = null;
					store.onResultsReady(request.artist, request.album, matches,
							items, request.callback);
				}
			}
		}
	}


	protected void onDownloadFinished(String artist, String album, String source,
			File file) throws InterruptedException {
		// A null file means that source finished without finding artwork.
		boolean success = file != null;
		
		Log.d(TAG, "download Done" + source + " " + artist + " " + album + " "
				+ success);
		Log.d(TAG, "remaining" + sources[0].getQueueSize());

		synchronized (pending) {
			if (file != null) {
				for (int i = 0; i < sources.length; i++) {
					// After one success, every source is asked to drop queued work for the pair.
					sources[i].removeQueued(artist, album);
				}
			}
			for (int i = 0; i < pending.size(); i++) {
				DownloadRequest request = (DownloadRequest) pending.get(i);
				if (ImageUtils.equalsIgnoreCase(request.artist, artist)
						&& ImageUtils.equalsIgnoreCase(request.album, album)) {
					if (file != null) {
						Log.d(TAG, "Download success (" + source + ")" + artist
								+ " - " + album);
						request.foundCount++;
						// Only the first success sets the default file (the artist's when album is
						// null) and signals loading as true. Later successes only raise the count.
						if (request.foundCount == 1) {
							if (album != null) {
								store.getDatabase().setAlbumDefaultFile(
										store.getDatabase().getAlbumId(artist,
												album), file.getName(), false);
							} else {
								store.getDatabase().setArtistDefaultFile(
										store.getDatabase().getArtistId(artist),
										file.getName(), false);
							}
							store.onLoadingChanged(artist, album, true);
						}
						// Zeroing and then the decrement below leaves -1, so a success removes the
						// request at once. For example, with 3 pending a failure leaves 2, but a
						// success ends the request.
						request.pendingSources = 0;
					}
					request.pendingSources--;
					if (request.pendingSources <= 0) {
						pending.remove(i);						
						// The store is told loading ended without a result only when no source
						// found a file.
						if (request.foundCount == 0) {
							store.onLoadingChanged(artist, album, false);
						}
						Log.d(TAG,
								"All download finished for " + artist + " - "
										+ album + "found " + request.foundCount);
					}
				}
			}
		}

	}
}
