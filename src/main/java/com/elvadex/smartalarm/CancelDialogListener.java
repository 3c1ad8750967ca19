/*
 * Dialog button handler for the new-alarm screen that only cancels its own dialog; the stored
 * activity is not used.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    CancelDialogListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.cancel();
    }

}
