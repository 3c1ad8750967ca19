/*
 * Opens the alarm editor for a tapped alarm row, using the view's tag as the "alarmid" extra. The
 * editor starts for a result with request code 2 and a push-right slide.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.view.View;

class EditAlarmClickListener implements View.OnClickListener {

    final MainActivity activity;

    EditAlarmClickListener(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(activity.getApplicationContext(), NewAlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The tag must hold an Integer alarm id set when the row was built.
        intent.putExtra("alarmid", (Integer)view.getTag());
        activity.startActivityForResult(intent, 2);
        activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
