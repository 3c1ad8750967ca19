package com.elvadex.smartalarm;

import android.net.Uri;

import java.io.File;

/**
 * When a file is picked, shows its name as the ringtone summary and stores its file URI under
 * alarmRingtone, with preferencesChooseRingtone set to "mp3", in one commit.
 */
class RingtoneFileListener implements FileSelectionListener {
	
	final RingtoneChangeListener changeListener;
	
	RingtoneFileListener(RingtoneChangeListener changeListener) {
		this.changeListener = changeListener;
	}

	@Override
	public void onFileSelected(File file) {
        changeListener.activity.ringtonePref.setSummary(file.getName());
        
        changeListener.activity.prefs.edit()
        .putString("alarmRingtone", Uri.fromFile(file).toString())
        .putString("preferencesChooseRingtone", "mp3")
        .commit();
	}

}
