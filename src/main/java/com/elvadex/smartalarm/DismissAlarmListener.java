/*
 * Dismisses a ringing alarm in a fixed order: stop the alarm, reschedule alarms, clear canSnooze,
 * then finish the activity.
 */
package com.elvadex.smartalarm;

import android.view.View;

class DismissAlarmListener implements View.OnClickListener {

    final AlarmActivity activity;

    DismissAlarmListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.stopAlarm();
        activity.rescheduleAlarms();
        // canSnooze is cleared before finish(), so it is already false while the activity shuts
        // down.
        activity.canSnooze = false;
        activity.finish();
    }

}
