/*
 * Dialog button handler for the main screen whose onClick ignores the dialog and button index; the
 * stored activity is not used.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    NoOpDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Nothing to do
    }

}
