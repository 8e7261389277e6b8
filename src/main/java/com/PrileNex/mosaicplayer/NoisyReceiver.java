/*
 * Maps headphone broadcasts to playback actions. Becoming-noisy, or a headset-plug broadcast with
 * state 0, pauses playback when pauseOnNoisy is set. Any other broadcast refreshes playback when
 * resumeOnPlug is set.
 */
package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

class NoisyReceiver extends BroadcastReceiver
{
	final HeadsetReceiverManager manager;
	
	NoisyReceiver(HeadsetReceiverManager parent)
	{
		manager = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		boolean headphonesNoisy;
		if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action))
		{
			headphonesNoisy = true;
		}
		else if (Intent.ACTION_HEADSET_PLUG.equals(action))
		{
			// A missing state extra defaults to 0, so it counts as unplugged.
			headphonesNoisy = intent.getIntExtra("state", 0) == 0;
		}
		else
		{
			headphonesNoisy = false;
		}
		
		// Ignore the sticky broadcast delivered when the receiver is registered
		if (isInitialStickyBroadcast())
			return;
		
		if (headphonesNoisy)
		{
			if (manager.host.getPreferences().pauseOnNoisy)
				manager.host.getMosaicLibrary().pause();
		}
		else
		{
			if (manager.host.getPreferences().resumeOnPlug)
				manager.host.getMosaicLibrary().refreshPlayback();
		}
	}

}
