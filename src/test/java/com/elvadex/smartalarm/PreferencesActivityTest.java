/*
 * Robolectric tests for the settings screen, the credits screen and FileBrowser. Each test clicks
 * a preference by key, answers the dialog it opens, and checks the stored values (via the
 * fixtures' vals and prefs) and the summaries shown. The geocoder is shadowed by
 * Fixtures.FoundAddresses, whose static found list supplies the addresses a lookup returns; an
 * empty list means a place is not found. The static helpers always act on the newest alert dialog,
 * so each click must be followed by an idle before its dialog is read.
 */
package com.elvadex.smartalarm;

import static android.content.Intent.ACTION_VIEW;
import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Address;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import java.io.File;
import java.util.Arrays;
import java.util.Locale;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Fixtures.FoundAddresses.class)
public class PreferencesActivityTest {
	/**
	 * Gives each test a fresh directory, removed afterwards, for the file browser to list.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	PreferenceActivity a;

	void start(Intent i) {
		a = Robolectric.buildActivity(PreferencesActivity.class, i).setup().get();
	}

	Preference p(String key) {
		return a.findPreference(key);
	}

	String sum(String key) {
		// Concatenating with "" turns a null summary into the text "null" instead of throwing.
		return "" + p(key).getSummary();
	}

	void click(String key) {
		p(key).performClick(a.getPreferenceScreen());
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ShadowAlertDialog dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Picks entry i of a list preference's dialog, or the named entry of the file browser. */
	static void pick(Object i) {
		ShadowAlertDialog d = dialog();
		// A String argument is looked up among the dialog items; a name that is not listed gives
		// index -1.
		d.clickOnItem(i instanceof Integer ? (Integer) i : Arrays.asList(d.getItems()).indexOf(i));
		idle();
	}

	static String items() {
		return Arrays.toString(dialog().getItems());
	}

	/**
	 * Opens the location field's dialog, sets its text and presses OK, so the typed value goes
	 * through the same change handling as a user's entry.
	 */
	void type(String text) {
		click("chooseALocation");
		((EditTextPreference) p("chooseALocation")).getEditText().setText(text);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void eachPreferenceStoresItsValueAndSummary() {
		// Set before launch so the test can see which provider choice resets it.
		prefs().edit().putLong("lastWeatherTime", 5).commit();
		start(null);
		assertEquals("1.0 Using Celsius Open Weather 5 minutes 5 minutes", sum("version") + " " + sum("temperatureUnit")
				+ " " + sum("weatherProvider") + " " + sum("alarmDuration") + " " + sum("snoozeDuration"));
		click("preferencesSetVibration");
		click("temperatureUnit");
		click("HoursView");
		click("weatherProvider");
		// Re-picking the current provider leaves lastWeatherTime at 5, while switching to Weather
		// Underground resets it to 0.
		pick(0);
		assertEquals(5, prefs().getLong("lastWeatherTime", 0));
		click("weatherProvider");
		pick(1);
		click("alarmDuration");
		pick(0);
		click("snoozeDuration");
		pick(2);
		// 60000 ms is the 1 minute picked for alarmDuration, and 900000 ms is the 15 minutes
		// picked for snoozeDuration.
		assertEquals("false true false 0 wUnderground 60000 900000", vals("alarmVibrate", "displayTempUnitF", "24HoursView",
				"lastWeatherTime", "weatherProvider", "alarmDuration", "snoozeDuration"));
		assertEquals("Using Fahrenheit Weather Underground 1 minute 15 minutes", sum("temperatureUnit") + " "
				+ sum("weatherProvider") + " " + sum("alarmDuration") + " " + sum("snoozeDuration"));
	}

	@Test
	public void ringtoneFromThePickerOrAnMp3() throws Exception {
		File mp3 = new File(Environment.getExternalStorageDirectory(), "wake.mp3");
		mp3.createNewFile();
		new File(mp3.getParent(), "notes.txt").createNewFile();
		start(null);
		click("preferencesChooseRingtone");
		// Entry 0 launches the system ringtone picker with request code 1. Its result is fed back
		// below.
		pick(0);
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER + " 1", r.intent.getAction() + " " + r.requestCode);
		Uri u = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, u));
		assertEquals(u + " system", vals("alarmRingtone", "preferencesChooseRingtone"));
		click("preferencesChooseRingtone");
		// Entry 1 opens the file browser on external storage. It lists the mp3 but not the text
		// file.
		pick(1);
		assertFalse(items().contains("notes.txt"));
		pick("wake.mp3");
		assertEquals(Uri.fromFile(mp3) + " mp3", vals("alarmRingtone", "preferencesChooseRingtone"));
		assertEquals("wake.mp3", sum("preferencesChooseRingtone"));
	}

	@Test
	public void typedLocationIsCheckedByTheGeocoder() {
		start(null);
		click("useMyLocation");
		assertTrue(p("chooseALocation").isEnabled());
		// The found list is still empty, so the lookup fails, a toast is shown and both stored
		// values stay unset.
		type("Nowhere");
		assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
		assertEquals("false null", vals("useMyLocation", "chooseALocation"));
		FoundAddresses.found.add(new Address(Locale.US));
		type("Rome");
		assertEquals("Rome Rome", vals("chooseALocation") + " " + sum("chooseALocation"));
		// Turning device location back on disables the typed field and clears its summary.
		click("useMyLocation");
		assertFalse(p("chooseALocation").isEnabled());
		assertEquals("true null", vals("useMyLocation") + " " + p("chooseALocation").getSummary());
		// found is static and shared with other tests, so it is emptied here.
		FoundAddresses.found.clear();
	}

	@Test
	public void chooseLocationOpensOnTheLocationField() {
		// The chooseLocation extra makes the screen turn off device location and open the location
		// dialog at once.
		start(new Intent().putExtra("action", "chooseLocation"));
		assertFalse(prefs().getBoolean("useMyLocation", true));
		assertTrue(p("chooseALocation").isEnabled());
		assertTrue(((EditTextPreference) p("chooseALocation")).getDialog().isShowing());
	}

	@Test
	public void contactLinksAndNotification() {
		row(1, 1, null, day(1), null, at(1, 7, 0));
		start(null);
		// The thank-you entry is missing until feedback has been sent, and it appears once the
		// screen is opened again.
		assertNull(p("hasContacted"));
		click("sendEmail");
		Intent c = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals("message/rfc822", ((Intent) c.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		assertEquals("Thank you for your feedback", sum("hasContacted"));
		start(null);
		assertNotNull(p("hasContacted"));
		click("gPlus");
		assertEquals(ACTION_VIEW + " https://plus.google.com/", view(a));
		// The first click leaves notification 99990 absent, and the second click shows it.
		click("showNotification");
		assertNull(note(99990));
		click("showNotification");
		assertNotNull(note(99990));
	}

	/**
	 * Reads the next activity the screen started and returns its action and data URI.
	 */
	static String view(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getAction() + " " + i.getData();
	}

	@Test
	public void creditsOpenTheirPages() {
		a = Robolectric.buildActivity(CreditsActvity.class).setup().get();
		String s = "";
		for (String k : new String[] { "WUnderground", "OpenWeather", "climacons" }) {
			click(k);
			s += view(a) + " ";
		}
		assertEquals("android.intent.action.VIEW http://www.wunderground.com/ android.intent.action.VIEW http://openweathermap.org/ "
				+ "android.intent.action.VIEW http://adamwhitcroft.com/climacons/ ", s);
	}

	@Test
	public void fileBrowserListsEntersAndPicks() throws Exception {
		File root = tmp.getRoot(), sub = tmp.newFolder("music");
		tmp.newFile("a.mp3");
		tmp.newFile("notes.txt");
		// The upper-case extension is used to show that the ".mp3" filter ignores case.
		new File(sub, "b.MP3").createNewFile();
		File[] got = new File[1];
		Activity h = Robolectric.buildActivity(Activity.class).setup().get();
		FileBrowser b = new FileBrowser(h, root);
		b.setExtensionFilter(".mp3");
		b.addFileListener(f -> got[0] = f);
		b.showDialog();
		// Folders are listed with matching files, and notes.txt is filtered out.
		assertEquals("[a.mp3, music]", items());
		pick("music");
		// Inside a subfolder, ".." comes first and the dialog title is the folder's path.
		assertEquals("[.., b.MP3]", items());
		assertEquals(sub.getPath(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		pick("..");
		assertEquals("[a.mp3, music]", items());
		pick("a.mp3");
		assertEquals(new File(root, "a.mp3"), got[0]);
		// A start folder that does not exist falls back to external storage.
		assertEquals(Environment.getExternalStorageDirectory(), new FileBrowser(h, new File(root, "none")).currentDir);
	}
}
