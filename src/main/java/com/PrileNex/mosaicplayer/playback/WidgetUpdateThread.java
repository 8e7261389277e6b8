package com.PrileNex.mosaicplayer.playback;

import com.PrileNex.mosaicplayer.widget.PlaybackState;
import com.PrileNex.mosaicplayer.widget.Widget2x2;
import com.PrileNex.mosaicplayer.widget.Widget4x1;
import com.PrileNex.mosaicplayer.widget.WidgetPrefs;

class WidgetUpdateThread extends Thread {
	
	PlaybackState state;
	
	final PlaybackQueue owner;
	
	public WidgetUpdateThread(PlaybackQueue owner, PlaybackState state) {
		super();
		this.owner = owner;
		this.state = state;
	}
	
	@Override
	public void run() {
	
		// Checking between steps lets a newer update cancel this one before each widget kind is
		// drawn. One update runs at a time, so an older one cannot land after a newer one.
		synchronized (WidgetUpdateThread.class) {
		if (!interrupted()) {
			
			Widget2x2.updateWidgets(owner.player.getContext(), owner.player.getWidgetManager(), null);
			
			if (!interrupted()) {
		
				Widget4x1.updateWidgets(owner.player.getContext(), owner.player.getWidgetManager(), null);
			}
			// Kept on disk so widgets drawn after a process restart show the last track.
			WidgetPrefs.saveState(owner.player.getContext(), owner.player.getArtworkProvider());
		}
		}
		
		// Clears the owner's reference only if no newer thread has replaced this one.
		synchronized (owner.lock) {
			if (owner.updateThread == this) {
				owner.updateThread = null;
			}
		}
	}
}
