/*
 * Starts a view intent for the Google+ home page from the held settings screen whenever the
 * preference this listener is attached to is tapped.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the app's Google+ page in a browser.
 */
class GPlusClickListener implements Preference.OnPreferenceClickListener {

	final PreferencesActivity activity;

	GPlusClickListener(PreferencesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://plus.google.com/")));
		// Returning true marks the click as handled.
		return true;
	}
}
