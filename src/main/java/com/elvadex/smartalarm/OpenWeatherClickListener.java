/*
 * Starts a view intent for the Open Weather site from the held credits screen whenever the
 * preference this listener is attached to is tapped.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the Open Weather site in a browser.
 */
class OpenWeatherClickListener implements Preference.OnPreferenceClickListener {

	final CreditsActvity activity;

	OpenWeatherClickListener(CreditsActvity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://openweathermap.org/")));
		// Returning true marks the click as handled.
		return true;
	}
}
