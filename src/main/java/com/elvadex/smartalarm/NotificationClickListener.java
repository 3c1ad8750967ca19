package com.elvadex.smartalarm;

import android.preference.Preference;

/**
 * When its preference is tapped, refreshes the next-alarm notice through
 * AlarmNotifier.refreshAlarm, which posts or cancels it from the showNotification setting and the
 * active alarm count.
 */
class NotificationClickListener implements Preference.OnPreferenceClickListener {

	private final AlarmNotifier alarmNotifier;
	
	final PreferencesActivity activity;
	
	NotificationClickListener(PreferencesActivity activity, AlarmNotifier alarmNotifier) {
		this.activity = activity;
		this.alarmNotifier = alarmNotifier;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		alarmNotifier.refreshAlarm(this.activity.getApplicationContext(), AlarmNotifier.actionAlarm);
		
		return true;
	}
}
