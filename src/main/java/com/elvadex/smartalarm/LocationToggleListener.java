package com.elvadex.smartalarm;

import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;

/**
 * Switches between the device location and a typed location when the checkbox changes. The change
 * listener runs before the box updates, so isChecked() still holds the old state. Ticking the box
 * stores useMyLocation true, disables the location field and clears its summary. Unticking stores
 * false, enables the field and shows the saved chooseALocation text.
 */
class LocationToggleListener implements Preference.OnPreferenceChangeListener {

	private final CheckBoxPreference useLocationBox;
	private final EditTextPreference locationPreference;

	final PreferencesActivity activity;
	
	LocationToggleListener(PreferencesActivity activity, CheckBoxPreference useLocationBox, EditTextPreference locationPreference) {
		this.activity = activity;
		this.useLocationBox = useLocationBox;
		this.locationPreference = locationPreference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		SharedPreferences.Editor sharedPreferencesEditor = this.activity.prefs.edit();
		
		if (!useLocationBox.isChecked()) {
			sharedPreferencesEditor.putBoolean("useMyLocation", true);
			locationPreference.setEnabled(false);
			locationPreference.setSummary(null);
		} else {
			sharedPreferencesEditor.putBoolean("useMyLocation", false);
			locationPreference.setEnabled(true);
			locationPreference.setSummary(this.activity.prefs.getString("chooseALocation", null));
		}
		// commit writes synchronously, so other readers see the new flag at once.
		sharedPreferencesEditor.commit();
		
		// Returning true lets the checkbox take its new state.
		return true;
	}
}
