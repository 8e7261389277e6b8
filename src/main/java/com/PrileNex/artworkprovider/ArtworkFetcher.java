/*
 * Queues artwork lookups for one source and runs them on one FetchThread worker. enqueue rejects
 * requests for a disabled source, a missing name, a forbidden lookup kind, a recorded not-found
 * pair or an active cooldown. Otherwise it queues a FetchRequest and starts the worker if none
 * runs. A request with a callback becomes the single priority request, while background requests
 * are deduplicated. The requestQueue monitor guards the queue, queueSize, priorityRequest, worker
 * and the cooldown check.
 */
package com.PrileNex.artworkprovider;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public abstract class ArtworkFetcher extends HttpFetcher {
  static final String TAG = ArtworkFetcher.class.getSimpleName();

  ArtworkManager manager;

  public boolean enabled = true;
  /**
   * While positive, enqueue refuses everything until this many milliseconds have passed since
   * disabledSince, then sets it to zero. With disabledSince still 0, the first check already
   * passes.
   */
  long cooldownMillis = 60000;

  /**
   * Only one priority request is kept, and FetchThread takes it before the rest of the queue.
   */
  FetchRequest priorityRequest = null;
  ArrayList requestQueue = new ArrayList();

  /**
   * Lookups that found no image. Background requests for these are refused by enqueue until
   * removeNotFound.
   */
  private ArrayList notFoundRequests = new ArrayList();

  /**
   * Consecutive I/O errors after which FetchThread rests the source for the cooldown.
   */
  final int maxErrors = 3;
  long disabledSince = 0;
  int errorCount = 0;
  /**
   * Cached count read by getQueueSize; FetchThread sets it to the queue size minus the request it
   * is about to run.
   */
  int queueSize = 0;

  protected static String[] singletonArray(String text) {
    if (text == null || text.length() == 0) {
      return null;
    } else {
      return new String[] { new String(text) };
    }
  }

  /**
   * Null means no thread runs; enqueue starts one, and FetchThread or clearQueue sets it back to
   * null.
   */
  FetchThread worker = null;

  public abstract String getSourceName();

  protected abstract boolean isNameLookupAllowed();

  protected abstract boolean isAlbumLookupAllowed();

  /**
   * FetchThread calls fetch when an album title is present and fetchByName otherwise.
   */
  public abstract ArtworkItem fetch(String name, String title) throws IOException, InterruptedException, JSONException;

  public abstract ArtworkMatch fetchByName(String name) throws IOException, InterruptedException, JSONException;

  public ArtworkFetcher(ArtworkManager manager) {
    this.manager = manager;
  }

  protected void addNotFound(String name, String title) {
    FetchRequest request = new FetchRequest(this);
    request.artist = name;
    request.album = title;
    // Pairs match ignoring case, with null equal to null, so each pair is stored once.
    synchronized (notFoundRequests) {
      if (findNotFound(name, title) == null) {
        notFoundRequests.add(request);
      }
    }
  }

  /**
   * Takes no lock itself, so callers must hold the notFoundRequests lock.
   */
  private FetchRequest findNotFound(String name, String title) {
    for (int i = 0; i < notFoundRequests.size(); i++) {
      FetchRequest request = (FetchRequest)notFoundRequests.get(i);
      if (ImageUtils.equalsIgnoreCase(request.artist, name) &&
          ImageUtils.equalsIgnoreCase(request.album, title)) {
        return request;
      }
    }
    return null;
  }

  protected void removeNotFound(String name, String title) {
    synchronized (notFoundRequests) {
      FetchRequest request = findNotFound(name, title);
      if (request != null) {
        notFoundRequests.remove(request);
      }
    }
  }

  protected void clearQueue() {
    synchronized (requestQueue) {
      requestQueue.clear();
      if (worker != null) {
        worker.interrupt();
        worker = null;
      }
    }
  }

  public void removeQueued(String name, String title) {
    synchronized (requestQueue) {
      // Scans from the end and removes only the first matching background request; callback
      // requests stay queued.
      for (int i = requestQueue.size(); i > 0; i--) {
        FetchRequest r = (FetchRequest)requestQueue.get(i - 1);
        if (r.callback == null) {
          if (ImageUtils.equalsIgnoreCase(r.artist, name) &&
              ImageUtils.equalsIgnoreCase(r.album, title)) {
            requestQueue.remove(i - 1);
            queueSize = requestQueue.size();
            break;
          }
        }
      }
    }
  }

  protected int getQueueSize() {
    synchronized (requestQueue) {
      return queueSize;
    }
  }

  protected boolean enqueue(String name, String title, DownloadRequest callback) {
    boolean result = false;
    if (!enabled) {
      result = false;
    } else if (name == null) {
      result = false;
    } else if (title == null && !isNameLookupAllowed()) {
      result = false;
    } else if (title != null && !isAlbumLookupAllowed()) {
      result = false;
    } else {
      // Callback requests skip the not-found check, so an explicit lookup can retry a pair.
      if (callback == null) {
        synchronized (notFoundRequests) {
          if (findNotFound(name, title) != null) return false;
        }
      }
      synchronized (requestQueue) {
        if (cooldownMillis > 0) {
          // Example: with disabledSince t and a 60000 ms cooldown, an enqueue at t+30000 is
          // refused and one at t+60001 is accepted.
          if (System.currentTimeMillis() - disabledSince <= cooldownMillis) {
            return false;
          }
          cooldownMillis = 0;
        }
        if (callback == null) {
          for (int i = 0; i < requestQueue.size(); i++) {
            FetchRequest request = (FetchRequest)requestQueue.get(i);
            if (ImageUtils.equalsIgnoreCase(request.artist, name) &&
                ImageUtils.equalsIgnoreCase(request.album, title)) {
              return false;
            }
          }
        }

        FetchRequest r = new FetchRequest(this);
        r.artist = name;
        r.album = title;
        r.callback = callback;
        if (callback != null) {
          // A new callback request replaces the previous priority request in the queue.
          if (priorityRequest != null) requestQueue.remove(priorityRequest);
          priorityRequest = r;
        }
        requestQueue.add(r);
        queueSize = requestQueue.size();
        if (worker == null) {
          worker = new FetchThread(this);
          worker.start();
        }
        result = true;
      }
    }
    return result;
  }
}
