/*
 * Multi-choice handler for the new-alarm screen whose onClick ignores the item index and checked
 * state; the stored activity is not used.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class NoOpMultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {

    final NewAlarmActivity activity;

    NoOpMultiChoiceListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
        // Do nothing
    }

}
