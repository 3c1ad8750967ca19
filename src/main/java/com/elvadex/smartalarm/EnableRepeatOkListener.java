/*
 * Dialog button handler that turns time editing on for the new-alarm screen by setting
 * timeEnabled, which lets the time-set listeners act on picks.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class EnableRepeatOkListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    EnableRepeatOkListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.timeEnabled = true;
    }

}
