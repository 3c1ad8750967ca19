/*
 * Sets timeEnabled on the new-alarm activity when its button is pressed; the time-set listeners
 * check this flag before using a picked time.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class EnableRepeatYesListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    EnableRepeatYesListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.timeEnabled = true;
    }

}
