/*
 * Builds the settings screen from the preferences resource. It reads current values from the
 * default SharedPreferences to set each entry's checked state and summary, then attaches change
 * and click listeners that handle later edits. onActivityResult stores a ringtone picked from the
 * system picker, and showContactPreference brings back the contact entry that onCreate hides.
 */
package com.elvadex.smartalarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;


public class PreferencesActivity extends PreferenceActivity {
	/**
	 * Set in onCreate; onActivityResult and showContactPreference use it, so both depend on
	 * onCreate having run first.
	 */
	SharedPreferences prefs;
	Preference ringtonePref;
	/**
	 * Removed from contactsCategory in onCreate while hasContactedMe is false;
	 * showContactPreference adds it back.
	 */
	Preference hasContactedPref;
	PreferenceCategory contactsCategory;

	/**
	 * Storing the flag keeps later onCreate calls from hiding the entry again.
	 */
	final void showContactPreference() {
		contactsCategory.addPreference(hasContactedPref);
		prefs.edit().putBoolean("hasContactedMe", true).commit(); 

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the ringtone picker. A null URI leaves the stored ringtone unchanged,
		// while a picked one is stored with the list value set to "system".
		if(requestCode == 1)	{// Codice di scelta della suoneria : 1
			if(resultCode == RESULT_OK)	{
				Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
				if (uri != null) {
					String path = uri.toString();
					prefs.edit().putString("alarmRingtone", path).putString("preferencesChooseRingtone", "system").commit();
					// If the title can't be read, the summary stays as it was but the new URI
					// remains stored.
					try {
						Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
						ringtonePref.setSummary(ringtone.getTitle(this));                                              
					}catch (Exception e) {

					}
				}       
			}
		}
	}



	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before every findPreference call below, which would otherwise find nothing.
		addPreferencesFromResource(R.layout.preferences);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		//Notifica da usare in giro per la classe
		AlarmNotifier mNotifier = new AlarmNotifier();

		//FileBrowser per scegliere le suonerie dalla memoria
		FileBrowser fileBrowser = new FileBrowser(this, Environment.getExternalStorageDirectory());
		// The .mp3 filter and logger are set up here; the browser itself is handed to
		// RingtoneChangeListener.
		fileBrowser.setExtensionFilter(".mp3");
		fileBrowser.addFileListener(new FileSelectionLogger(this));
		//Preferenze
		EditTextPreference locationPref = (EditTextPreference)findPreference("chooseALocation");
		hasContactedPref = findPreference("hasContacted");				

		this.contactsCategory = (PreferenceCategory)findPreference("contacts");
		// The reward summary replaces the resource summary only while ThrottleState reports not
		// throttled.
		if(!ThrottleState.isThrottled()) {
			hasContactedPref.setSummary(R.string.reward);
		}

		//Se l'utente e' stato contattato me lo fa vedere
		if(!prefs.getBoolean("hasContactedMe", false)) {
			contactsCategory.removePreference(hasContactedPref);
		}
		
		//Versione di applicazione
		Preference versionPref = findPreference("version");

		try {
			// If the package lookup fails, the error is only printed and the version entry keeps
			// its resource summary.
			String app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;        		
			versionPref.setSummary(app_ver);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		//Suoneria
		ringtonePref = (ListPreference)findPreference("preferencesChooseRingtone");			
		// With nothing stored, the system default alarm URI serves as both the shown ringtone and
		// the listener's starting value.
		String oldRingtone = prefs.getString("alarmRingtone", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
		try {
			if( oldRingtone != null) {
				RingtoneManager.getRingtone(this, Uri.parse(oldRingtone)); 
			}
			else {
				RingtoneManager.getRingtone(this, Settings.System.DEFAULT_ALARM_ALERT_URI);
			}

			// Any exception while loading the title is caught and logged, leaving the resource
			// summary in place.
			Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(oldRingtone));
			ringtonePref.setSummary(ringtone.getTitle(this));

		} catch (Exception e) {
			Log.e("Preferenze", "Errore nella suoneria");
		}
		ringtonePref.setOnPreferenceChangeListener(new RingtoneChangeListener(this, oldRingtone, fileBrowser));
		Log.d("Preferences", "Ringtone done");
		//Vibrazione
		CheckBoxPreference vibratePref = (CheckBoxPreference)findPreference("preferencesSetVibration");	
		// The state comes from the alarmVibrate key, default true, not from the preference's own
		// key.
		vibratePref.setChecked(prefs.getBoolean("alarmVibrate", true));
		vibratePref.setOnPreferenceChangeListener(new VibrateToggleListener(this, vibratePref));
		//Temperatura F C
		CheckBoxPreference unitTemp = (CheckBoxPreference)findPreference("temperatureUnit");
		// Read from displayTempUnitF, default false; the summary follows the box.
		unitTemp.setChecked(prefs.getBoolean("displayTempUnitF", false));		
		if(unitTemp.isChecked())  unitTemp.setSummary(R.string.usingFahrenheit);//Usa Fahr 
		else unitTemp.setSummary(R.string.usingCelsius);//Usa Cels		
		unitTemp.setOnPreferenceChangeListener(new TempUnitToggleListener(this, unitTemp));		
		//24 o 12 ore
		CheckBoxPreference hourformat = (CheckBoxPreference)findPreference("HoursView");
		// Read from 24HoursView, default true, which differs from this preference's key
		// "HoursView".
		hourformat.setChecked(prefs.getBoolean("24HoursView", true));		
		hourformat.setOnPreferenceChangeListener(new TimeFormatToggleListener(this, hourformat, mNotifier));		
		//Weather underground o openweather
		ListPreference origin = (ListPreference) findPreference("weatherProvider");
		// Any stored value other than "openWeather" is shown as Weather Underground.
		if(prefs.getString("weatherProvider", "openWeather").equals("openWeather"))
			origin.setSummary("Open Weather");
		else 
			origin.setSummary("Weather Underground");
		origin.setDefaultValue(prefs.getString("weatherProvider", "openWeather"));
		origin.setOnPreferenceChangeListener(new WeatherProviderListener(this, origin));
		//Durata allarme
		String[] alarmlengthText = getResources().getStringArray(R.array.alarmDurationText);
		String[] alarmlengthValues = getResources().getStringArray(R.array.alarmDurationValues);
		ListPreference alarmlength = (ListPreference)findPreference("alarmDuration");
		String currentLength = prefs.getString("alarmDuration", "300000");
		// Text and value arrays are matched by index: a stored "300000" found at index i shows
		// alarmlengthText[i]. If no value matches, the resource summary stays.
		for(int i=0; i < alarmlengthValues.length; i++)	{
			if (alarmlengthValues[i].equals(currentLength))		
				alarmlength.setSummary(alarmlengthText[i]);
		}
		alarmlength.setDefaultValue(currentLength);
		alarmlength.setOnPreferenceChangeListener(new ValueSummaryListener(this, alarmlengthValues, alarmlength, alarmlengthText));
		//Durata snooze
		String[] snoozelengthText = getResources().getStringArray(R.array.snoozeDurationText);
		String[] snoozelengthValues = getResources().getStringArray(R.array.snoozeDurationValues);
		ListPreference snoozelength = (ListPreference)findPreference("snoozeDuration");
		// Same index matching as the alarm duration, with its own arrays and key.
		String currentSnoozeLength = prefs.getString("snoozeDuration", "300000");
		for(int i=0; i < snoozelengthValues.length; i++)	{
			if (snoozelengthValues[i].equals(currentSnoozeLength))
				snoozelength.setSummary(snoozelengthText[i]);
		}
		snoozelength.setDefaultValue(currentSnoozeLength);
		snoozelength.setOnPreferenceChangeListener(new AltValueSummaryListener(this, snoozelengthValues, snoozelength, snoozelengthText));
		//Invia mail
		findPreference("sendEmail").setOnPreferenceClickListener( new FeedbackEmailListener(this));
		//G+
		findPreference("gPlus").setOnPreferenceClickListener(new GPlusClickListener(this));
		//Scegli la location
		//Enable the ChooseALocation if useMyLocation is disabled
		if(prefs.getBoolean("useMyLocation", true) == false) {
			locationPref.setEnabled( true );
			locationPref.setSummary(prefs.getString("chooseALocation", null));
		}

		//Gestione della location

		CheckBoxPreference mCheckLocationBox = (CheckBoxPreference)findPreference("useMyLocation");
		mCheckLocationBox.setChecked(prefs.getBoolean("useMyLocation", true));

		mCheckLocationBox.setOnPreferenceChangeListener(new LocationToggleListener(this,
				mCheckLocationBox, locationPref));
		//Gestione della lista location
		locationPref.setOnPreferenceChangeListener(new LocationValidatorListener(this, locationPref));
		//Opened to choose a location: the typed location replaces my location and its field opens
		if ("chooseLocation".equals(getIntent().getStringExtra("action"))) {
			mCheckLocationBox.setChecked(false);
			locationPref.setEnabled(true);
			// Opens the location dialog by simulating a tap, treating locationPref's order as its
			// row position in the screen's list.
			getPreferenceScreen().onItemClick(null, null, locationPref.getOrder(), 0);
		}

		//Notifica
		CheckBoxPreference notificationPref = (CheckBoxPreference) findPreference("showNotification");
		// Uses the same notifier instance that is passed to the time-format listener.
		notificationPref.setOnPreferenceClickListener(new NotificationClickListener( this, mNotifier ));

	}
}
