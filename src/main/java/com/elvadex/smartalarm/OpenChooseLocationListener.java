/*
 * Opens the preferences screen with an "action" extra of "chooseLocation", then applies a
 * push-right transition.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;
import android.content.Intent;

class OpenChooseLocationListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    OpenChooseLocationListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity.getApplicationContext(), PreferencesActivity.class);
        i.putExtra("action", "chooseLocation");
        // CLEAR_TOP brings an existing preferences activity in the task forward and closes those
        // above it, rather than stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(i);
        // Must follow startActivity so the transition applies to that launch.
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
