/*
 * Receives loaded artwork and installs it on the queue only when it matches the current item's
 * artist and album, then redraws widgets and tells the listener.
 */
package com.PrileNex.mosaicplayer.playback;

import android.graphics.Bitmap;

import com.PrileNex.artworkprovider.BitmapCallback;

class ArtworkCallback implements BitmapCallback {

	final PlaybackQueue playback;
	
	ArtworkCallback(PlaybackQueue playback) {
		this.playback = playback;
	}
	
	@Override
	public void onLoaded(String artistName, String albumName, Bitmap data) {
		PlaylistItemDao pli = playback.getCurrentItem();
		if (pli == null || pli.artistName == null || pli.albumName == null) {
			return;
		}
		// Artwork for an earlier track that arrives late is dropped here.
		if (pli.artistName.equals(artistName) &&
			pli.albumName.equals(albumName)) {
			playback.artwork = data;
			playback.updateWidgets();
			if (playback.callback != null) {
				playback.callback.onArtworkChanged();
			}
		}
	}
}
