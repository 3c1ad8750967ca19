/*
 * Preference click handler on the credits screen: it starts a browser view of the weather
 * provider's site and reports the click as handled.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the Weather Underground site in a browser.
 */
class WUndergroundClickListener implements Preference.OnPreferenceClickListener {

	final CreditsActvity activity;

	WUndergroundClickListener(CreditsActvity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.wunderground.com/")));
		return true;
	}
}
