/*
 * When run, sets the given text view to GONE so it disappears and gives up its layout space; the
 * stored activity is not used.
 */
package com.elvadex.smartalarm;

import android.view.View;
import android.widget.TextView;

class HideViewRunnable implements Runnable {

    final NewAlarmActivity activity;
    private TextView textView;

    public HideViewRunnable(NewAlarmActivity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    public void run() {
        textView.setVisibility(View.GONE);
    }

}
