/*
 * Dialog button handler that turns time editing off on the new-alarm screen by clearing
 * timeEnabled, so the time-set listeners ignore later picks.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class DisableRepeatListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    DisableRepeatListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.timeEnabled = false;
    }

}
