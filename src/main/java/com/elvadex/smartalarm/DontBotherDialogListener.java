/*
 * Dialog button handler on the main screen that stores true under "dontBother" in preferences,
 * written synchronously with commit().
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class DontBotherDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    DontBotherDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.prefs.edit().putBoolean("dontBother", true).commit();
    }

}
