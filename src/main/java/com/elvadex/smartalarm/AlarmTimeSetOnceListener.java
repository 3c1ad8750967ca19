/*
 * Applies a time pick for the chosen repeat option at most once. When time editing is enabled and
 * timeHandled is false, it passes hour, minute and selectedOption to saveRepeatTime and then
 * saveSingleTime, and sets timeHandled.
 */
package com.elvadex.smartalarm;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class AlarmTimeSetOnceListener implements TimePickerDialog.OnTimeSetListener {

    final NewAlarmActivity activity;

    AlarmTimeSetOnceListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (activity.timeEnabled && !activity.timeHandled) {
            NewAlarmActivity.saveRepeatTime(activity, hourOfDay, minute, activity.selectedOption);
            NewAlarmActivity.saveSingleTime(activity, hourOfDay, minute, activity.selectedOption);
            // Once set, the flag makes any further callback a no-op until timeHandled is cleared
            // again.
            activity.timeHandled = true;
        }
    }

}
