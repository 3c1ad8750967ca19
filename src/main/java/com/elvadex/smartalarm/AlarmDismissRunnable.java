package com.elvadex.smartalarm;

/**
 * Runs on the UI thread and closes the alarm in the same order as a manual dismiss tap.
 */
class AlarmDismissRunnable implements Runnable {
	final AlarmTimeoutTask timerTask;
	
	AlarmDismissRunnable(AlarmTimeoutTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		timerTask.activity.dismiss();
		timerTask.activity.snooze();
		timerTask.activity.finish();
	}
}
