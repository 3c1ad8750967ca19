package com.elvadex.smartalarm;

import android.content.DialogInterface;

/**
 * OK of the repeat days dialog: stores the checked days (0 Monday .. 6 Sunday) and shows them.
 */
class SaveDaysListener implements DialogInterface.OnClickListener {

	private final boolean[] checkedDays;
	final NewAlarmActivity activity;

	/** checkedDays is the array the dialog's list keeps its checks in. */
	SaveDaysListener(NewAlarmActivity activity, boolean[] checkedDays) {
		this.activity = activity;
		this.checkedDays = checkedDays;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing first drops days that were unchecked; the loop refills the list in ascending
		// day order.
		activity.selectedDays.clear();
		// checkedDays must hold at least seven entries, one per day 0 to 6.
		for (int day = 0; day < 7; day++)
			if (checkedDays[day])
				activity.selectedDays.add(day);
		activity.refreshRepeat();
	}

}
