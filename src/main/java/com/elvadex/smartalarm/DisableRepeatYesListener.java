package com.elvadex.smartalarm;

import android.content.DialogInterface;

/**
 * Turns time editing off when the No button is pressed.
 */
class DisableRepeatYesListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    DisableRepeatYesListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.timeEnabled = false;
    }

}
