/*
 * Applies a picked time to the new-alarm screen, but only while time editing is enabled. It stores
 * hour and minute on the activity and shows them in 24-hour or 12-hour form, following the
 * "24HoursView" setting (default 24-hour). It then marks the time as changed and refreshes the
 * repeat summary if any days are selected.
 */
package com.elvadex.smartalarm;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class AlarmTimeSetListener implements TimePickerDialog.OnTimeSetListener {

    final NewAlarmActivity activity;

    AlarmTimeSetListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // When timeEnabled is false the pick is ignored, so the stored time and the shown text
        // stay as they were.
        if (activity.timeEnabled) {
            activity.hour = hourOfDay;
            activity.minute = minute;

            boolean is24h = activity.prefs.getBoolean("24HoursView", true);
            if (is24h) {
                // Each part is zero-padded to two digits, so 7 and 5 show as "07:05".
                activity.timeView.setText(new StringBuilder().append(String.format("%02d", hourOfDay)).append(":").append(String.format("%02d", minute)).toString());
            } else {
                // 12-hour display: 13 becomes 01 pm, 12 stays 12 pm and 0 shows as 12 am.
                activity.timeView.setText(new StringBuilder().append(String.format("%02d", hourOfDay % 12 == 0 ? 12 : hourOfDay % 12)).append(":").append(String.format("%02d", minute)).append(" ").append(hourOfDay >= 12 ? "pm" : "am").toString());
            }
            activity.timeChanged = true;
            // An empty selectedDays skips the refresh.
            if (activity.selectedDays.size() > 0) activity.refreshRepeat();
        }
    }

}
