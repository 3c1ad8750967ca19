package com.elvadex.smartalarm;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the page of the Climacons icon set in a browser.
 */
class ClimaconsClickListener implements Preference.OnPreferenceClickListener {

	final CreditsActvity activity;

	ClimaconsClickListener(CreditsActvity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The view intent goes to whatever app handles the link, usually a browser.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://adamwhitcroft.com/climacons/")));
		// True marks the click as handled.
		return true;
	}
}
