/*
 * Timer task that, when it fires, posts a SnoozeAlarmRunnable to the activity's UI thread.
 */
package com.elvadex.smartalarm;

import java.util.TimerTask;

class AlarmTimeoutTask extends TimerTask {
	final AlarmActivity activity;
	
	AlarmTimeoutTask(AlarmActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public void run() {
    	activity.runOnUiThread(new SnoozeAlarmRunnable(this));
    }
}
