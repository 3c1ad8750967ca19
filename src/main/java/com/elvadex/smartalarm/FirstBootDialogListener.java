/*
 * Dialog button handler that stores the current time, in milliseconds since the epoch, under
 * "firstBoot" in preferences, committed synchronously.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class FirstBootDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    FirstBootDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.prefs.edit().putLong("firstBoot", System.currentTimeMillis()).commit();
    }

}
