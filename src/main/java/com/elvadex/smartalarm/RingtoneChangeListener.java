/*
 * Reacts to a change of the ringtone-source preference. "system" opens the platform's alarm
 * ringtone picker with the current ringtone preselected. "mp3" adds a file listener to the shared
 * browser and shows its dialog. Any other value only accepts the change.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;

/**
 * Opens the chosen ringtone source: the system picker (request code 1, read back in
 * onActivityResult) or the file browser for an mp3.
 */
class RingtoneChangeListener implements Preference.OnPreferenceChangeListener {

	final PreferencesActivity activity;
	private final String oldRingtone;
	private final FileBrowser fileBrowser;

	RingtoneChangeListener(PreferencesActivity activity, String oldRingtone, FileBrowser fileBrowser) {
		this.activity = activity;
		this.oldRingtone = oldRingtone;
		this.fileBrowser = fileBrowser;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (newValue.equals("system")) {
			Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
			// oldRingtone goes to Uri.parse, so the picker can mark the current choice.
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(oldRingtone));
			activity.startActivityForResult(intent, 1);
		} else if (newValue.equals("mp3")) {
			// A new listener is added on every "mp3" choice; it gets this object so it can reach
			// the activity.
			fileBrowser.addFileListener(new RingtoneFileListener(this));
			fileBrowser.showDialog();
		}
		// Returning true lets the preference store the new value whichever branch ran, before the
		// picker or browser has answered.
		return true;
	}
}
