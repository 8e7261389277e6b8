/*
 * Handles headphone events for an AppController. The constructor registers NoisyReceiver for the
 * becoming-noisy and headset-plug broadcasts and registers MediaButtonReceiver for media buttons,
 * and release undoes both. unregisterReceiver throws if the receiver is not registered, so release
 * should run at most once per instance.
 */
package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public class HeadsetReceiverManager
{
	AppController host;
	BroadcastReceiver noisyReceiver = new NoisyReceiver(this);
	private ComponentName mediaButtonComponent;
		
	public HeadsetReceiverManager(AppController service)
	{
		host = service;
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		host.getContext().registerReceiver(noisyReceiver, intentFilter);
				
		updateMediaButtonRegistration(true);
	}
	
	public void release()
	{
		host.getContext().unregisterReceiver(noisyReceiver);
		
		updateMediaButtonRegistration(false);
	}
	
	private void updateMediaButtonRegistration(boolean newState)
	{
		// The null check means that a repeated register call, or a repeated unregister call, does
		// nothing.
		if (newState && mediaButtonComponent == null)
		{
			mediaButtonComponent = new ComponentName(host.getContext().getPackageName(), MediaButtonReceiver.class.getName());
			host.getAudioEffects().getAudioManager().registerMediaButtonEventReceiver(mediaButtonComponent);
		}
		if (!newState && mediaButtonComponent != null)
		{
			host.getAudioEffects().getAudioManager().unregisterMediaButtonEventReceiver(mediaButtonComponent);
			mediaButtonComponent = null;
		}
	}
}
