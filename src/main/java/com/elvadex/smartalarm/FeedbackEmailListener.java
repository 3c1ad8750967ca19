package com.elvadex.smartalarm;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.preference.Preference;
import android.widget.Toast;

/**
 * When its preference is tapped, opens a chooser for sending an email with a fixed recipient and
 * subject and an empty body, then calls showContactPreference.
 */
class FeedbackEmailListener implements Preference.OnPreferenceClickListener {

	final PreferencesActivity activity;
	
	FeedbackEmailListener(PreferencesActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);  
		// The message/rfc822 type limits the chooser to apps that handle email.
		emailIntent.setType("message/rfc822");
		
		String emailAddress = "feedback@mail.example";
		
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "About AlarMe");
		emailIntent.putExtra(Intent.EXTRA_TEXT, ""); 
		
		try {
			activity.startActivity(Intent.createChooser(emailIntent, activity.getResources().getString(R.string.sendEmail)));
        }
        catch (ActivityNotFoundException ex) {
            Toast.makeText(this.activity.getApplicationContext(), "There are no email clients installed", Toast.LENGTH_SHORT).show();
        }
		
		// Runs whether or not the chooser opened.
		activity.showContactPreference();
		
		return true;
	}
}
