package com.elvadex.smartalarm;

/**
 * Runs on the UI thread and closes the alarm in the same order as a snooze tap.
 */
class SnoozeAlarmRunnable implements Runnable {
	final AlarmTimeoutTask timerTask;
	
	SnoozeAlarmRunnable(AlarmTimeoutTask timerTask) {
		this.timerTask = timerTask;
	}

	@Override
	public void run() {
		// Same steps and order as SnoozeAlarmListener, so a timeout ends the screen as a snooze
		// tap does.
		timerTask.activity.stopAlarm();
		timerTask.activity.snooze();
		timerTask.activity.finish();
	}
}
