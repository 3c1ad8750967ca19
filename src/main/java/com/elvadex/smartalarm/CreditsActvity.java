/*
 * Shows the credits screen, which is inflated from the credits preference resource, and gives each
 * of its three entries its own click listener. Leaving with back plays the push-left slide.
 */
package com.elvadex.smartalarm;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CreditsActvity extends PreferenceActivity {
	

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Placed after super.onBackPressed so that the slide applies to the activity as it
		// finishes.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The entries must be inflated before the findPreference calls below, whose keys must
		// exist in this resource.
		addPreferencesFromResource(R.layout.credits);
		//Click listeners
		findPreference("WUnderground").setOnPreferenceClickListener( new WUndergroundClickListener(this));
		findPreference("OpenWeather").setOnPreferenceClickListener( new OpenWeatherClickListener(this));
		findPreference("climacons").setOnPreferenceClickListener( new ClimaconsClickListener(this));	


	}
	
}
