package com.elvadex.smartalarm;

import android.content.DialogInterface;

/**
 * Stores the chosen repeat option and opens the weather time picker to pick its time.
 */
class RepeatChoiceListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    RepeatChoiceListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedOption = activity.repeatOptions.get(which);
        // Cleared so the next time pick is applied exactly once.
        activity.timeHandled = false;
        activity.showDialog(NewAlarmActivity.DIALOG_WEATHER_TIME);
    }

}
