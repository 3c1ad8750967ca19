/*
 * Dialog button handler that saves the alarm being edited by calling the activity's save(),
 * whichever button index is passed.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class ConfirmSaveListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    ConfirmSaveListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.save();
    }

}
