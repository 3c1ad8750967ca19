package com.elvadex.smartalarm;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Stores alarmVibrate as the opposite of the checkbox's pre-change state, so ticking the box
 * stores true and unticking stores false.
 */
class VibrateToggleListener implements Preference.OnPreferenceChangeListener {

	private final CheckBoxPreference vibrateBox;

	final PreferencesActivity activity;
	
	VibrateToggleListener(PreferencesActivity activity, CheckBoxPreference vibrateBox) {
		this.activity = activity;
		this.vibrateBox = vibrateBox;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor sharedPreferencesEditor = this.activity.prefs.edit();
		if (!vibrateBox.isChecked()) {
			sharedPreferencesEditor.putBoolean("alarmVibrate", true);
		} else {
			sharedPreferencesEditor.putBoolean("alarmVibrate", false);
		}
		// commit writes synchronously before the listener returns.
		sharedPreferencesEditor.commit();
		
		// Returning true lets the checkbox take its new state.
		return true;
	}
}
