/*
 * Copies the label dialog's input into the new-alarm screen, trimmed, both to the visible label
 * view and to the label field.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveLabelListener implements DialogInterface.OnClickListener {

    private final EditText labelInput;
    final NewAlarmActivity activity;

    SaveLabelListener(NewAlarmActivity activity, EditText labelInput) {
        this.activity = activity;
        this.labelInput = labelInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        String value = labelInput.getText().toString();
        // Trimming turns input made only of spaces into an empty label.
        activity.labelView.setText(value.trim());
        activity.label = value.trim();
    }

}
