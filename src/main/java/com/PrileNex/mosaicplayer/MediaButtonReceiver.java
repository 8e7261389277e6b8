package com.PrileNex.mosaicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Broadcast receiver for android.intent.action.MEDIA_BUTTON.
 *
 * Supported media keys are forwarded to the player service
 * as commands.
 */
public class MediaButtonReceiver
		extends BroadcastReceiver
{
	/**
	 * While true, media keys are ignored.
	 */
	public static boolean isProcessingKey=false;

	/**
	 * Returns true only when the key was forwarded to the service. Disabled media buttons,
	 * isProcessingKey, a null event or any other key code give false. Both key-down and key-up
	 * events are sent, with the action attached.
	 */
	public boolean handleMediaKey(Context context,KeyEvent ev)
	{
		if(PlayerSettings.getMediaButtons(context)==false)
			return(false);

		if(isProcessingKey==true)
			return(false);

		if(ev==null)
			return(false);

		Intent intent=new Intent(context,MosaicPlayerService.class);
		int action=ev.getAction();
		int code=ev.getKeyCode();

		switch(code)
		{
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_PLAY:
		case KeyEvent.KEYCODE_MEDIA_PAUSE:
			intent.putExtra("com.PrileNex.mosaicplayercmd",
					10);
			intent.putExtra("mediakey",code);
			intent.putExtra("mediakeyaction",action);
			context.startService(intent);
			return(true);
		}
		return(false);
	}//public boolean handleMediaKey(Context context,KeyEvent ev)

	@Override
	public void onReceive(Context context,Intent intent)
	{
		if(Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()))
		{
			KeyEvent ev=(KeyEvent)
					intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

			// An ordered broadcast is aborted only for handled keys, so other receivers still get
			// the rest.
			if(handleMediaKey(context,ev)&&isOrderedBroadcast())
				abortBroadcast();
		}
	}
}//public class MediaButtonReceiver extends BroadcastReceiver
