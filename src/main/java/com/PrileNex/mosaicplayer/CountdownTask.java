/*
 * Shows the sleep timer's remaining time in its label and re-posts itself on the timer's handler
 * every 300 ms until it is removed. The label is blank when no timer is set.
 */
package com.PrileNex.mosaicplayer;

class CountdownTask implements Runnable {
	final SleepTimer sleepTimer;

    CountdownTask(SleepTimer sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    @Override
    public void run() {
        if (sleepTimer.endTime>0) {
            // The remaining time counts to the end of the fade. For example, endTime 60 s ahead
            // with a 10 s fade gives (60000+10000)/1000 = 70 seconds, clamped below at 0.
            int seconds=(int)(sleepTimer.endTime+sleepTimer.fadeSeconds*1000-System.currentTimeMillis())/1000;
            if (seconds<0) seconds=0;
            sleepTimer.timerText.setText(TimeDisplayButton.formatTime(seconds));
        }  else
            sleepTimer.timerText.setText("");
        sleepTimer.handler.postDelayed(this,300);
    }
}
