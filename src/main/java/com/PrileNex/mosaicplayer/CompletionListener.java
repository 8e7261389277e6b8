/*
 * Callback with one no-argument method, run when a task finishes.
 */
package com.PrileNex.mosaicplayer;

public interface CompletionListener {
    void onComplete();
}
