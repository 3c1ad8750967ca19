/*
 * Removes one row from the new-alarm screen. It reads the text of the row's w_text view, passes it
 * to removeItem, then takes the row out of rowContainer.
 */
package com.elvadex.smartalarm;

import android.view.View;
import android.widget.TextView;

class RemoveRowListener implements View.OnClickListener {

    private final View rowView;
    final NewAlarmActivity activity;

    RemoveRowListener(NewAlarmActivity activity, View rowView) {
        this.activity = activity;
        this.rowView = rowView;
    }

    @Override
    public void onClick(View v) {
        TextView view = (TextView) rowView.findViewById(R.id.w_text);
        // getText() is cast to String, so the row's text must have been set as a plain String; any
        // other CharSequence type makes the cast throw.
        activity.removeItem((String) view.getText());
        activity.rowContainer.removeView(rowView);
    }

}
