/*
 * Flips the 24HoursView preference against the checkbox's pre-change state, then refreshes the
 * next-alarm notice so that its times use the new format.
 */
package com.elvadex.smartalarm;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class TimeFormatToggleListener implements Preference.OnPreferenceChangeListener {

	private final CheckBoxPreference timeFormatBox;
	private final AlarmNotifier alarmNotifier;

	final PreferencesActivity activity;

	TimeFormatToggleListener(PreferencesActivity activity,
			CheckBoxPreference timeFormatBox, AlarmNotifier alarmNotifier) {
		this.activity = activity;
		this.timeFormatBox = timeFormatBox;
		this.alarmNotifier = alarmNotifier;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor sharedPreferencesEditor = this.activity.prefs
				.edit();
		if (!timeFormatBox.isChecked()) {
			sharedPreferencesEditor.putBoolean("24HoursView", true);
		} else {
			sharedPreferencesEditor.putBoolean("24HoursView", false);
		}
		// commit is synchronous, so postNotification already reads the new 24HoursView value
		// during the refresh below.
		sharedPreferencesEditor.commit();

		alarmNotifier.refreshAlarm(this.activity.getApplicationContext(),
				AlarmNotifier.actionAlarm);

		// Returning true lets the checkbox take its new state.
		return true;
	}
}
