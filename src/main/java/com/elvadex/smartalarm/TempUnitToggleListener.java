package com.elvadex.smartalarm;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

/**
 * Switches the temperature unit when the checkbox changes. isChecked() still holds the state
 * before the change, so ticking the box stores displayTempUnitF true and shows the Fahrenheit
 * summary, and unticking stores false and shows the Celsius summary.
 */
class TempUnitToggleListener implements Preference.OnPreferenceChangeListener {

	private final CheckBoxPreference tempUnitBox;

	final PreferencesActivity activity;

	TempUnitToggleListener(PreferencesActivity activity,
			CheckBoxPreference tempUnitBox) {
		this.activity = activity;
		this.tempUnitBox = tempUnitBox;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {

		SharedPreferences.Editor sharedPreferencesEditor = this.activity.prefs.edit();

		if (!tempUnitBox.isChecked()) {
			sharedPreferencesEditor.putBoolean("displayTempUnitF", true);
			tempUnitBox.setSummary(R.string.usingFahrenheit);
		} else {
			sharedPreferencesEditor.putBoolean("displayTempUnitF", false);
			tempUnitBox.setSummary(R.string.usingCelsius);
		}

		// commit writes synchronously before the listener returns.
		sharedPreferencesEditor.commit();

		// Returning true lets the checkbox take its new state.
		return true;
	}

}
