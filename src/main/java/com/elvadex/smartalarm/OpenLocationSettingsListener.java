/*
 * Dialog button handler that opens the system location source settings screen from the main
 * activity, with no extras, flags or result handling.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenLocationSettingsListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    OpenLocationSettingsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

}
