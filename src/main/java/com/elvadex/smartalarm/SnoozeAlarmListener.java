package com.elvadex.smartalarm;

import android.view.View;

/**
 * Snoozes the alarm when tapped: stops it, sets the snooze, then ends the screen.
 */
class SnoozeAlarmListener implements View.OnClickListener {
	
	final AlarmActivity activity;
	
	SnoozeAlarmListener(AlarmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		// Same steps and order as SnoozeAlarmRunnable, so a tap and a timeout end alike.
		this.activity.stopAlarm();
		this.activity.snooze();
		this.activity.finish();
	}
}
