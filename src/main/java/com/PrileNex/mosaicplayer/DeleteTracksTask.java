/*
 * Deletes music tracks in the background. It gathers the tracks in the requested scope and deletes
 * each file and its MediaStore audio row, then on the UI thread dismisses a progress dialog and
 * reports success. The caller must set context, listenerRef and dialogRef before executing, and
 * must pass one SongInfo as the first parameter. The dialog and the listener are held by weak
 * reference, so either one is skipped if it has been collected.
 */
package com.PrileNex.mosaicplayer;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

class DeleteTracksTask extends AsyncTask {
    WeakReference listenerRef;
    Context context;
    WeakReference dialogRef;

    @Override
    protected Object doInBackground(Object[] params) {
        return deleteTracks((SongInfo) params[0]);
    }

    @Override
    protected void onPostExecute(Object result) {
        onDeleteFinished((Boolean) result);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onProgress((Integer[]) values);
    }

    @Override
    protected void onPreExecute() {
    }

    protected Boolean deleteTracks(SongInfo... songs) {
        SongInfo info = songs[0];
        ArrayList list = new ArrayList();
        // Collect the tracks to delete for the requested scope
        if (info.kind == 1) {
            // Kind 1 collects every track of the artist and kind 2 those of one album of that
            // artist. Kind 0 collects those under a path and then deletes its files recursively,
            // and kind 3 adds the single song itself. Any other kind leaves the list empty.
            MediaLibraryLoader.findTracksByPath(context, info.artistIndex, -1, null, list);
        } else if (info.kind == 2) {
            MediaLibraryLoader.findTracksByPath(context, info.artistIndex, info.albumIndex, null, list);
        } else if (info.kind == 0) {
            MediaLibraryLoader.findTracksByPath(context, -1, -1, info.path, list);
            PlayerDatabase.deleteRecursively(new File(info.path));
        } else if (info.kind == 3) {
            list.add(info);
        }

        ContentResolver resolver = context.getContentResolver();
        boolean result = false;
        // Publishes the negated track count, for example -12 for twelve tracks, before any
        // deletion starts.
        publishProgress(new Integer[]{-list.size()});

        int n = list.size();
        // Works from the end of the list, so each removal takes the last element. result turns
        // true once any track is processed, so an empty list returns false and onDeleteFinished
        // skips the listener.
        while (n > 0) {
            SongInfo song = (SongInfo) list.get(n - 1);
            new File(song.path).delete();
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + Integer.toString(song.id), null);
            list.remove(n - 1);
            n--;
            result = true;
        }

        return Boolean.valueOf(result);

    }

    protected void onDeleteFinished(Boolean complete) {
        ProgressDialog dialog = (ProgressDialog) dialogRef.get();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (complete) {
            CompletionListener listener = (CompletionListener) listenerRef.get();
            if (listener != null) {
                listener.onComplete();
            }
        }
    }

    protected void onProgress(Integer... values) {
    }
}
