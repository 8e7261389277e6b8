package com.PrileNex.artworkprovider;

import android.util.Log;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * Each request stays in the queue while it is processed, so duplicate checks in enqueue still see
 * it. It is removed afterwards.
 */
class FetchThread extends Thread {
  final ArtworkFetcher provider;

  FetchThread(ArtworkFetcher provider) {
    super();
    this.provider = provider;
  }

  @Override
  public void run() {
    FetchRequest r = null;
    for(;;) {
      try {
        // On the first pass r is null and the loop only picks work.
        if (r != null) {
          File outputFile = null;
          ArtworkItem item = null;
          ArtworkMatch match = null;
          try {
            // While the source is disabled, background requests fail until the cooldown passes;
            // callback requests still go through.
            if (provider.errorCount >= provider.maxErrors && r.callback == null) {
              long elapsed = System.currentTimeMillis() - provider.disabledSince;
              if (elapsed <= provider.cooldownMillis) throw new IOException("timeout");
              Log.i(ArtworkFetcher.TAG, provider.getSourceName() + "can download again");
              provider.errorCount = 0;
            }
            provider.throttle(1100);
            String imageName = null;
            if (r.album != null) {
              item = provider.fetch(r.artist, r.album);
              if (item != null) {
                item.source = provider.getSourceName();
                item.artist = r.artist;
                item.album = r.album;
                if (item.imageUrls != null) imageName = item.imageUrls[0];
              }
            } else {
              match = provider.fetchByName(r.artist);
              if (match != null) {
                match.source = provider.getSourceName();
                match.artist = r.artist;
                if (match.imageUrls != null) imageName = match.imageUrls[0];
              }
            }
            if (r.callback != null) {
              // results go to the callback; no file is downloaded
            } else if (imageName != null) {
              // outputFile is set only once the file is there, so a failed download reports null.
              File file = provider.manager.fileFor(r.artist, r.album, imageName);
              if (!file.exists()) {
                file = provider.downloadToFile(file, imageName);
              }
              outputFile = file;
            } else {
              // With no image found, the pair is recorded as not found so it is not queued again.
              provider.addNotFound(r.artist, r.album);
              provider.manager.recordNotFound(provider.getSourceName(), r.artist, r.album);
            }
            // Any success resets the count of consecutive I/O errors.
            provider.errorCount = 0;
          } catch (JSONException e) {
            // only I/O errors count towards disabling the source
          } catch (IOException e) {
            if (e instanceof IOException) {
              // The count stops at maxErrors, and disabledSince is set only on the transition to it.
              if (provider.errorCount < provider.maxErrors) {
                provider.errorCount++;
                if (provider.errorCount == provider.maxErrors) {
                  Log.e(ArtworkFetcher.TAG, provider.getSourceName() + "temporarily disabled due to I/O errors");
                  provider.disabledSince = System.currentTimeMillis();
                }
              }
            }
          } finally {
            // The manager is notified on success and failure alike, with null results or file after an
            // error.
            if (r.callback != null) {
              provider.manager.onSourceResult(match, item, r.callback);
            } else {
              provider.manager.onDownloadFinished(r.artist, r.album, provider.getSourceName(), outputFile);
            }
          }
        }

        synchronized (provider.requestQueue) {
          // Raising the count past maxErrors makes this block run once per disable; the cooldown is one minute.
          if (provider.errorCount == provider.maxErrors) {
            ++provider.errorCount;
            provider.cooldownMillis = 60000;
          }
          if (r != null) {
            provider.requestQueue.remove(r);
          }
          if (r == provider.priorityRequest) provider.priorityRequest = null;
          // The priority request goes first; otherwise the newest queued request does.
          if (provider.requestQueue.size() > 0) {
            provider.queueSize = provider.requestQueue.size() - 1;
            if (provider.priorityRequest == null) {
              r = (FetchRequest)provider.requestQueue.get(provider.queueSize);
            } else {
              r = provider.priorityRequest;
            }
          } else {
            provider.queueSize = 0;
            r = null;
            provider.worker = null;
          }
        }
        // The worker field was already cleared under the lock, so enqueue starts a fresh thread.
        if (r == null) return;
      } catch (InterruptedException e) {
        // Interruption from clearQueue ends the thread.
        break;
      }
    }
  }
}
