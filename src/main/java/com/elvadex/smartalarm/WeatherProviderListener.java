package com.elvadex.smartalarm;

import android.preference.ListPreference;
import android.preference.Preference;

/**
 * Shows the chosen weather provider's display name as the summary, and resets lastWeatherTime to 0
 * whenever the choice differs from the saved weatherProvider.
 */
class WeatherProviderListener implements Preference.OnPreferenceChangeListener {

	private final ListPreference weatherList;

	final PreferencesActivity activity;

	WeatherProviderListener(PreferencesActivity activity,
			ListPreference weatherList) {
		this.activity = activity;
		this.weatherList = weatherList;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		String value = newValue.toString();

		weatherList.setSummary(value);

		// The stored value is still the old one here, since the listener runs before the change is
		// saved; a missing key counts as "openWeather".
		if (!value.equals(activity.prefs.getString("weatherProvider",
				"openWeather"))) {
			activity.prefs.edit()
					.putLong("lastWeatherTime", 0L)
					.commit();
		}

		// Any value other than "openWeather" is shown as Weather Underground, and the raw value
		// set above is replaced.
		if (value.equals("openWeather")) {
			weatherList.setSummary("Open Weather");
		} else {
			weatherList.setSummary("Weather Underground");
		}

		return true;
	}
}
