package com.elvadex.smartalarm;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows, as a list preference's summary, the entry of summaries at the index where the new value
 * appears in values.
 */
class ValueSummaryListener implements Preference.OnPreferenceChangeListener {

	final PreferencesActivity activity;
	
	private final String[] values;
	private final ListPreference listPreference;
	private final String[] summaries;
	
	ValueSummaryListener(PreferencesActivity activity, String[] values, ListPreference listPreference, String[] summaries) {
		this.activity = activity;
		this.values = values;
		this.listPreference = listPreference;
		this.summaries = summaries;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = (String) newValue;

		// Every matching index sets the summary, so the last duplicate wins and an unmatched value
		// leaves it as is; summaries must be at least as long as values.
		for (int i = 0; i < values.length; i++){
			if (values[i].equals(value)) {
				listPreference.setSummary(summaries[i]);
			}
		}
		
		// Returning true lets the new value be saved.
		return true;
	}

}
