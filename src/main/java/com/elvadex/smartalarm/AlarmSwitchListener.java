/*
 * Handles the on/off switch of an alarm row. Checking it plays the activity's show animation on
 * the row layout and marks the alarm at the stored position active (1). Unchecking plays the hide
 * animation and passes 0.
 */
package com.elvadex.smartalarm;

import android.widget.CompoundButton;
import android.widget.RelativeLayout;

class AlarmSwitchListener implements CompoundButton.OnCheckedChangeListener {
	final MainActivity activity;
	private final RelativeLayout layout;
	/**
	 * Fixed when the listener is built, and passed unchanged to MainActivity.setAlarmActive for
	 * each toggle.
	 */
	private final int position;

	AlarmSwitchListener(MainActivity activity, RelativeLayout layout, int pos)	{
		this.activity = activity;		
		this.layout = layout;
		this.position = pos;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked)	{
			layout.startAnimation(activity.showAnimation);
			activity.setAlarmActive(position, 1);
		}
		else	{
			layout.startAnimation(activity.hideAnimation);
			activity.setAlarmActive(position, 0);
		}
	}
}
