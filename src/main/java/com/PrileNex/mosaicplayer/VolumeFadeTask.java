package com.PrileNex.mosaicplayer;

class VolumeFadeTask implements Runnable {
	final SleepTimer sleepTimer;

    VolumeFadeTask(SleepTimer sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    @Override
    public void run() {
        // A reset during a pending fade ends it here.
        if (sleepTimer.endTime==0) return;
        // Volume steps down linearly once a second: with fadeSteps 10 it goes 1.0, 0.9 … 0.0. The
        // run that sets 0.0 stops playback; a zero-second fade goes to 0.0 at once.
        sleepTimer.volume=(sleepTimer.fadeSteps==0 ? 0f : sleepTimer.fadeStepsLeft/(float)sleepTimer.fadeSteps);
        sleepTimer.host.getAudioEffects().setPlayerVolume(sleepTimer.volume);
        sleepTimer.fadeStepsLeft--;
        if (sleepTimer.fadeStepsLeft<0) { //fade finished: stop playback, reset to 100% volume and switch the timer off
            sleepTimer.volume=1.0f;
            sleepTimer.host.getMosaicLibrary().pause();
            sleepTimer.endTime=0;
            PlayerSettings.setSleepAt(sleepTimer.host.getContext(),0);
            MessageBus.getInstance(sleepTimer.host.getContext()).sendMessage(R.integer.MSG_SLEEPTIMER);
        }  else
            sleepTimer.handler.postDelayed(this,1000);
    }
}
