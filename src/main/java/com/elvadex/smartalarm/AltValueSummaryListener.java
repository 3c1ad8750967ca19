/*
 * Keeps a list preference's summary in step with its value: the new value is looked up in
 * altValues, and the entry at the same index in altSummaries becomes the summary.
 */
package com.elvadex.smartalarm;

import android.preference.ListPreference;
import android.preference.Preference;

class AltValueSummaryListener implements Preference.OnPreferenceChangeListener {

	final PreferencesActivity activity;
	
	private final String[] altValues;
	private final ListPreference altListPreference;
	private final String[] altSummaries;
	
	AltValueSummaryListener(PreferencesActivity activity, String[] altValues, ListPreference altListPreference, String[] altSummaries) {
		this.activity = activity;
		this.altValues = altValues;
		this.altListPreference = altListPreference;
		this.altSummaries = altSummaries;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String altValue = (String) newValue;
		
		// Every match sets the summary, so with duplicate values the last one wins, and an
		// unmatched value leaves it unchanged; altSummaries must be at least as long as altValues.
		for (int i = 0; i < altValues.length; i++){
			if (altValues[i].equals(altValue)) {
				altListPreference.setSummary(altSummaries[i]);
			}
		}
		
		// Returning true lets the new value be saved.
		return true;
	}

}
