/*
 * Button handler for the new-alarm screen that takes no action on click, ignoring both arguments;
 * the activity field is not used.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class NoOpNewAlarmDialogListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    NoOpNewAlarmDialogListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Nothing to do
    }

}
