package com.elvadex.smartalarm;

import android.view.View;

/**
 * Ends the alarm screen when tapped, calling dismiss, snooze, then finish.
 */
class AlarmDismissListener implements View.OnClickListener {
	
	final AlarmActivity activity;
	
	AlarmDismissListener(AlarmActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		this.activity.dismiss();
		this.activity.snooze();
		this.activity.finish();
	}
}
