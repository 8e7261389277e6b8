package com.PrileNex.mosaicplayer;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Class SleepTimer.
 * Controls the sleep timer dialog, the countdown and the timed volume fade.
 */
public class SleepTimer {

	 /**
	  * Marks when fading starts; playback stops fadeSeconds later. 0 means no timer.
	  */
	 public long endTime;//set from settings in constructor, and here on okbutton for active timers
	 public int fadeSeconds;//set from settings, and here on okbutton for active timers
	 public TextView timerText; //only reference needed to an outside control
	 /**
	  * Seekbar progress indexes this array; index 0 is 5 minutes.
	  */
	 static final int[]sleepOptionsMinutes={5,10,15,20,30,60,90,120};
	 private final int volumeStep=5;
	 AppController host;
    Handler handler=new Handler();
    float volume=1.0f;
	 /**
	  * One fade step per second, so fadeSteps equals fadeSeconds.
	  */
	 int  fadeStepsLeft,fadeSteps;
	 Dialog dialog;
	 Runnable countdownTask= new CountdownTask(this);
	 Runnable fadeTask = new VolumeFadeTask(this);

    public float getVolume() {
        return volume;
    }

	 public SleepTimer(AppController appcontroller) {
		 host=appcontroller;
		 // A timer saved in prefs is rescheduled on construction.
		 endTime=PlayerSettings.getSleepAt(host.getContext()); //reads whatever is in prefs
		 fadeSeconds=PlayerSettings.getRunningSleepFade(host.getContext());
		 applySleepTimer();
	 }

	 public void dismissDialog() {
		if (dialog!=null) {
			dialog.dismiss();
			dialog=null;
			handler.removeCallbacks(countdownTask);
		}
	 }

	 //Saves and applies the endtime and fade seconds,
	 //sets volume back to 100% and pushes the new volume to the widget updater
	 final void applySleepTimer() {
		 PlayerSettings.setSleepAt(host.getContext(),endTime);
		 PlayerSettings.setRunningSleepFade(host.getContext(),fadeSeconds);
		 volume=1.0f;
		 host.getAudioEffects().setPlayerVolume(volume);
		 fadeStepsLeft=fadeSteps=fadeSeconds;
		 // Removing the pending fade first keeps a re-apply from running two fades.
		 handler.removeCallbacks(fadeTask);
		if (endTime>0)	{
			long waitfadingInMillis=endTime-System.currentTimeMillis();
			if (waitfadingInMillis>0) handler.postDelayed(fadeTask,waitfadingInMillis);
		}
		 MessageBus.getInstance(host.getContext()).sendMessage(R.integer.MSG_SLEEPTIMER);
	 }

	 public boolean isTimerActive() {
		 return endTime>0;
	 }

    public void showDialog(Activity activity) {
		dialog=new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.sleepdialog);

		SeekBar	sleepbar=(SeekBar)dialog.findViewById(R.id.sb_sleepin);
		TextView sleeptext=(TextView)dialog.findViewById(R.id.tv_sleepin);
		SeekBar fadebar=(SeekBar)dialog.findViewById(R.id.sb_sleepfade);
		TextView fadetext=(TextView)dialog.findViewById(R.id.tv_sleepfade);
		timerText=(TextView)dialog.findViewById(R.id.tv_sleeptimer);

		Button okButton=(Button)dialog.findViewById(R.id.dialogButtonOK);
		final Button resetButton=(Button)dialog.findViewById(R.id.dialogButtonReset);
		final Button cancelButton=(Button)dialog.findViewById(R.id.dialogButtonCancel);

		// Refreshes the remaining-time label every 300 ms until the dialog is dismissed.
		handler.post(countdownTask);

		final SeekBar sleepBar=sleepbar,fadeBar=fadebar;
		okButton.setOnClickListener(new StartSleepClickListener(this, fadeBar, sleepBar));
		resetButton.setOnClickListener(new ResetSleepClickListener(this));
		cancelButton.setOnClickListener(new DismissClickListener(this));

		sleepbar.setOnSeekBarChangeListener(new SleepMinutesSeekListener(this, sleeptext));
		fadebar.setOnSeekBarChangeListener(new FadeSeekListener(this, fadetext));

		// Setting 1 first makes onProgressChanged fire even if the stored value equals the initial
		// progress, so both labels get filled.
		sleepbar.setProgress(1); //force event
		fadebar.setProgress(1); //force event

		sleepbar.setProgress(PlayerSettings.getSleepTimer(host.getContext()));
		// The fade is stored in seconds; dividing by 5 turns it back into bar progress.
		fadebar.setProgress(PlayerSettings.getSleepFade(host.getContext())/5);

		dialog.setOnDismissListener(new SleepDismissListener(this, sleepBar, fadeBar));

		dialog.show();
	 }

}
