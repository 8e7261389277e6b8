/*
 * Gets loading changes from UpdateLoadingTask and download requests from
 * ArtworkProvider.processRequest.
 */
package com.PrileNex.artworkprovider;

public interface ArtworkListener {
    public void onLoadingChanged(String name, String title,
            boolean loading);
    
    public void onDownloadRequested(String name, String title);
}
