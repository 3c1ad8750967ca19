package com.elvadex.smartalarm;

import android.location.Address;
import android.location.Geocoder;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

/**
 * Accepts a typed location only if the platform Geocoder finds an address for it; otherwise it
 * shows a "Location not found" toast and returns false, which keeps the old value.
 */
class LocationValidatorListener implements Preference.OnPreferenceChangeListener {

	private final EditTextPreference locationPreference;

	final PreferencesActivity activity;
	
	LocationValidatorListener(PreferencesActivity activity, EditTextPreference locationPreference) {
		this.activity = activity;
		this.locationPreference = locationPreference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Geocoder geocoder = new Geocoder(this.activity.getApplicationContext());
		List<Address> addresses;
		try {
			// Asks for at most one match; the lookup runs synchronously on the calling thread.
			addresses = geocoder.getFromLocationName((String) newValue, 1);
		
			if (addresses.size() <= 0 ) { 
				Toast.makeText(this.activity.getApplicationContext(), "Location not found", Toast.LENGTH_SHORT).show();
				// Returning false rejects the change, so the stored location stays as it was.
				return false;
			} else {
				locationPreference.setSummary((CharSequence) newValue);
			}
		} catch (IOException e) {
			// A location that can't be looked up is not accepted either
			e.printStackTrace();
			Toast.makeText(this.activity.getApplicationContext(), "Location not found", Toast.LENGTH_SHORT).show();
			return false;
		}
		
		locationPreference.setSummary((CharSequence) newValue);
		return true;
	}
}
