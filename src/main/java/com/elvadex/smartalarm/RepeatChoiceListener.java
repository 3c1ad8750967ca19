package com.elvadex.smartalarm;

import android.content.DialogInterface;

import java.util.HashMap;

/**
 * Stores the chosen repeat option and opens dialog 4 to pick its time.
 */
class RepeatChoiceListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    RepeatChoiceListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.selectedOption = (HashMap) activity.repeatOptions.get(which);
        // Cleared so the next time pick is applied exactly once.
        activity.timeHandled = false;
        activity.showDialog(4);
    }

}
