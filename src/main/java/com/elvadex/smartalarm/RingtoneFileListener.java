package com.elvadex.smartalarm;

import android.net.Uri;

import java.io.File;

/**
 * Stores a chosen file as the alarm ringtone.
 */
class RingtoneFileListener implements FileSelectionListener {
	
	final RingtoneChangeListener holder;
	
	RingtoneFileListener(RingtoneChangeListener changeListener) {
		this.holder = changeListener;
	}

	@Override
	public void onFileSelected(File file) {
		Uri uri = Uri.fromFile(file);
        String theURI = uri.toString();

        holder.activity.ringtonePref.setSummary(file.getName());
        
        // Saves the file URI and also marks the ringtone source as "mp3".
        holder.activity.prefs.edit()
        .putString("alarmRingtone", theURI)
        .putString("preferencesChooseRingtone", "mp3")
        .commit();
	}

}
