/*
 * Robolectric tests of the main screen. They cover one card per alarm, the free-alarm limit and
 * the pro purchase through the billing helper's static test answer, and switches arming and
 * disarming checks. They also cover multi-select delete, a card's weather side, and the
 * first-start, location and menu dialogs. reset() makes every test start unpaid, unthrottled and
 * past the first-start dialog.
 */
package com.elvadex.smartalarm;

import static android.content.DialogInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.elvadex.smartalarm.billing.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Context c = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
	MainActivity a;
	ActivityController<MainActivity> screen;

	@Before
	public void reset() {
		IabHelper.answerPaid(false);
		ThrottleState.setThrottled(false);
		// Any stored firstBoot skips the first-start dialog; firstStartAndLocationDialogs removes
		// it to see that dialog.
		p.edit().putLong("firstBoot", 1).commit();
	}

	static long t(int h, int m, int d) {
		// The time the editor stores for h:m on day d, with -1 for a one-time alarm.
		return NewAlarmActivity.calculateAlarmTime(h, m, d);
	}

	/**
	 * Each call adds one row; rows with the same id form one alarm.
	 */
	void add(int id, int active, int h, int m, String label, int day, String weather, long time) {
		AlarmDatabase db = new AlarmDatabase(c).open();
		ArrayList<AlarmRecord> r = new ArrayList<AlarmRecord>();
		r.add(new AlarmRecord(id, active, "" + h, "" + m, label, day, weather, time));
		db.insertAlarms(r);
		db.close();
	}

	MainActivity start() {
		return a = (screen = Robolectric.buildActivity(MainActivity.class).setup()).get();
	}

	View card(int i) {
		return ((ViewGroup) a.findViewById(R.id.alarmList)).getChildAt(i);
	}

	String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	int count() {
		AlarmDatabase db = new AlarmDatabase(c).open();
		// Packs both counts into one number: active alarms × 10 plus all alarms, so 12 means one
		// of two alarms is active.
		int n = db.getActiveAlarmCount() * 10 + db.getAlarmCount();
		db.close();
		return n;
	}

	@Test
	public void listShowsOneCardPerAlarm() {
		add(1, 1, 7, 5, "Work", 0, null, t(7, 5, 0));
		add(1, 1, 7, 5, "Work", 2, null, t(7, 5, 2));
		// A weather row of alarm 1; it must not add a card or replace the card's 07:05 time.
		add(1, 1, 6, 30, "Work", 0, "rainy", t(6, 30, 0));
		add(2, 0, 19, 30, null, -1, null, t(19, 30, -1));
		start();
		assertEquals("07:05", text(card(0), R.id.alarmTime));
		assertEquals("Work", text(card(0), R.id.alarmLabel));
		assertEquals("Monday, Wednesday", text(card(0), R.id.alarmDays));
		assertTrue(((Switch) card(0).findViewById(R.id.alarmSwitch)).isChecked());
		assertEquals("19:30", text(card(1), R.id.alarmTime));
		assertEquals("Once", text(card(1), R.id.alarmDays));
		assertFalse(((Switch) card(1).findViewById(R.id.alarmSwitch)).isChecked());
		assertNull(card(2));
		// Tapping a card's text opens the editor with request code 2 and the alarm's id in
		// "alarmid".
		card(1).findViewById(R.id.alarmText).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, r.requestCode);
		assertEquals(2, r.intent.getIntExtra("alarmid", 0));
	}

	@Test
	public void twelveHourClock() {
		p.edit().putBoolean("24HoursView", false).commit();
		add(1, 1, 7, 5, null, 0, null, t(7, 5, 0));
		add(2, 1, 19, 30, null, 0, null, t(19, 30, 0));
		add(3, 1, 12, 0, null, 0, null, t(12, 0, 0));
		// 0:05 must read "12:05 am" and 12:00 "12:00 pm", while 19:30 becomes "07:30 pm".
		add(4, 1, 0, 5, null, 0, null, t(0, 5, 0));
		start();
		assertEquals("07:05 am", text(card(0), R.id.alarmTime));
		assertEquals("07:30 pm", text(card(1), R.id.alarmTime));
		assertEquals("12:00 pm", text(card(2), R.id.alarmTime));
		assertEquals("12:05 am", text(card(3), R.id.alarmTime));
	}

	@Test
	public void addButtonOpensEditorUnderTheFreeLimit() {
		add(1, 1, 7, 5, null, 0, null, t(7, 5, 0));
		start().findViewById(R.id.addAlarm).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1, r.requestCode);
		assertEquals(NewAlarmActivity.class.getName(), next().getComponent().getClassName());
		// A second alarm reaches the free limit; after the resume, the add button shows the limit
		// message and no editor.
		add(2, 1, 8, 0, null, 0, null, t(8, 0, 0));
		screen.pause().resume();
		assertEquals("08:00", text(card(1), R.id.alarmTime));
		a.findViewById(R.id.addAlarm).performClick();
		assertNull(next());
		assertEquals(c.getString(R.string.freeAlarmLimit), message());
	}

	void flip(int card) {
		((Switch) card(card).findViewById(R.id.alarmSwitch)).performClick();
	}

	@Test
	public void switchOnGivesTheNextTimeAndOffLeavesTheOtherCheck() {
		// Both alarms start inactive with past times; switching one on must give it the next
		// matching time and arm its check.
		add(1, 0, 7, 5, null, -1, null, Fixtures.at(-1, 7, 5).getTimeInMillis());
		add(2, 0, 7, 5, null, Fixtures.day(2), null, Fixtures.at(-19, 7, 5).getTimeInMillis());
		start();
		flip(0);
		assertEquals(12, count());
		assertEquals(t(7, 5, -1) - 300000, Fixtures.alarmFor(1, "check").triggerAtTime);
		assertEquals(t(7, 5, -1) + "/1", Fixtures.stored(1, -1));
		// The next-alarm notification appears once any alarm is active.
		assertNotNull(Fixtures.note(99990));
		flip(1);
		assertEquals(t(7, 5, Fixtures.day(2)) + "/1", Fixtures.stored(2, Fixtures.day(2)));
		// Switching alarm 1 off drops its check while alarm 2's check stays armed.
		flip(0);
		assertNull(Fixtures.alarmFor(1, "check"));
		assertEquals(t(7, 5, Fixtures.day(2)) - 300000, Fixtures.alarmFor(2, "check").triggerAtTime);
		flip(1);
		// "2" means none of the two alarms is active; the notification and both checks are gone.
		assertEquals(2, count());
		assertNull(Fixtures.alarmFor(2, "check"));
		assertNull(Fixtures.note(99990));
	}

	@Test
	public void longPressSelectsAndDeletes() {
		for (int i = 1; i <= 3; i++)
			add(i, 1, 7, i, null, 0, null, t(7, i, 0));
		start();
		// A long press starts the action mode with that card selected; a plain click then adds
		// another card.
		card(0).findViewById(R.id.RowAlarmInfo).performLongClick();
		assertEquals("1 selected", a.actionMode.getTitle());
		card(2).findViewById(R.id.RowAlarmInfo).performClick();
		assertEquals("2 selected", a.actionMode.getTitle());
		a.actionModeCallback.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(R.id.action_delete_alarm));
		// "11" means one alarm is left and it is active; it is the unselected middle one, id 2,
		// now in the first card's tag.
		assertEquals(11, count());
		assertEquals(2, card(0).findViewById(R.id.RowAlarmInfo).getTag());
		assertNull(card(1));
		assertNull(a.actionMode);
	}

	@Test
	public void weatherCardFlipsAndBack() {
		p.edit().putString("lastWeather", "light rain").putString("lastWeatherTempC", "12 \u00b0C")
				.putString("lastWeatherIcon", "rainy").commit();
		add(1, 1, 7, 5, null, 0, null, t(7, 5, 0));
		add(1, 1, 6, 30, null, 0, "rainy", t(6, 30, 0));
		add(1, 1, 7, 30, null, 0, "clear", t(7, 30, 0));
		start();
		ViewGroup holder = (ViewGroup) card(0);
		// The weather button puts the weather view at child index 1; a click on that view brings
		// the info view back.
		holder.findViewById(R.id.weatherButton).performClick();
		View w = holder.getChildAt(1);
		assertEquals(R.id.RowWeatherInfo, w.getId());
		assertEquals("Light rain", text(w, R.id.weatherDescription));
		assertEquals("12 \u00b0C", text(w, R.id.weatherTemperature));
		// Only the alarm's weather rows are listed, each with its capitalised condition and its
		// time.
		assertEquals("Clear - 07:30\nRainy - 06:30", text(w, R.id.weatherTimes));
		assertEquals(R.drawable.rainybig, shadowOf(((ImageView) w.findViewById(R.id.weatherIcon)).getDrawable()).getCreatedFromResId());
		w.performClick();
		assertEquals(R.id.RowAlarmInfo, holder.getChildAt(1).getId());
	}

	@Test
	public void proPurchaseUnpaidThenPaid() {
		add(1, 1, 7, 5, null, 0, null, t(7, 5, 0));
		add(2, 1, 8, 5, null, 0, null, t(8, 5, 0));
		start();
		MenuBuilder m = new MenuBuilder(a);
		a.onCreateOptionsMenu(m);
		// With answerPaid(false) the purchase fails, so confirming shows an error and the pro item
		// stays visible.
		a.onOptionsItemSelected(m.findItem(R.id.action_pro));
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(message().startsWith("Error purchasing: "));
		assertTrue(m.findItem(R.id.action_pro).isVisible());
		IabHelper.answerPaid(true);
		// At the free limit the add button offers the upgrade, and confirming it now succeeds.
		a.findViewById(R.id.addAlarm).performClick();
		click(dialog(), BUTTON_POSITIVE);
		assertEquals(c.getString(R.string.thankyou), message());
		assertTrue(a.isPro && ThrottleState.isThrottled());
		assertFalse(m.findItem(R.id.action_pro).isVisible());
		ThrottleState.setThrottled(false);
		// A recreated screen must also hide the pro item and allow a third alarm.
		start().onCreateOptionsMenu(m = new MenuBuilder(a));
		assertFalse(m.findItem(R.id.action_pro).isVisible());
		a.findViewById(R.id.addAlarm).performClick();
		assertNotNull(next());
	}

	@Test
	public void proAndCardsAreCurrentOnReturn() {
		add(1, 1, 7, 5, null, 0, null, t(7, 5, 0));
		add(1, 1, 6, 5, null, 0, "rainy", t(6, 5, 0));
		add(2, 1, 8, 5, null, -1, null, t(8, 5, -1));
		MenuBuilder m = new MenuBuilder(start());
		a.onCreateOptionsMenu(m);
		card(0).findViewById(R.id.alarmText).performClick();
		// While the main screen is paused, pro is bought from the editor's weather button, and
		// one-time alarm 2 rings and is dismissed.
		screen.pause();
		IabHelper.answerPaid(true);
		NewAlarmActivity editor = Robolectric.buildActivity(NewAlarmActivity.class, next()).setup().get();
		editor.findViewById(R.id.buttonAddWeather).performClick();
		click(dialog(), BUTTON_POSITIVE);
		new BroadcastReceiver().onReceive(c, new Intent().putExtra("alarmId", 2).putExtra("alarmAction", "ring"));
		Robolectric.buildActivity(AlarmActivity.class, next()).setup().get().findViewById(R.id.buttonDismiss).performClick();
		// On resume the screen must show the purchase and alarm 2's switch turned off.
		screen.resume();
		assertFalse(m.findItem(R.id.action_pro).isVisible());
		assertFalse(((Switch) card(1).findViewById(R.id.alarmSwitch)).isChecked());
		a.findViewById(R.id.addAlarm).performClick();
		assertEquals(NewAlarmActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void purchaseWithOtherPayloadIsRefused() {
		start();
		// The stored payload encodes "mine", so a purchase carrying any other payload must be
		// refused and grant nothing.
		p.edit().putString("pl", MainActivity.encodePayload("mine", 33)).commit();
		a.purchaseListener.onPurchaseFinished(new IabResult(0, "ok"), new Purchase("alarme_pro", "forged"));
		assertEquals("Error purchasing. Authenticity verification failed.", message());
		assertFalse(a.isPro || ThrottleState.isThrottled());
		assertTrue(a.verifyPurchase(new Purchase("alarme_pro", "mine")));
		// Two generated payloads must differ.
		assertNotEquals(MainActivity.generatePayload(), MainActivity.generatePayload());
	}

	@Test
	public void firstStartAndLocationDialogs() {
		p.edit().remove("firstBoot").commit();
		start();
		// Accepting the first-start dialog stores firstBoot.
		click(dialog(), BUTTON_POSITIVE);
		assertTrue(p.contains("firstBoot"));
		// With the network provider off, the next start asks about location. Positive opens
		// location settings, neutral opens preferences in "chooseLocation" mode, and negative sets
		// dontBother.
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		start();
		AlertDialog d = dialog();
		click(d, BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());
		click(d, BUTTON_NEUTRAL);
		Intent i = next();
		assertEquals(PreferencesActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("chooseLocation", i.getStringExtra("action"));
		click(d, BUTTON_NEGATIVE);
		assertTrue(p.getBoolean("dontBother", false));
		start();
		// After dontBother, no new dialog appears: the latest one is still the old dialog.
		assertSame(d, dialog());
	}

	@Test
	public void menuScreensAndWeatherFeedback() {
		p.edit().putString("weatherProvider", "wUnderground").putString("lastWeather", "fog")
				.putInt("lastWeatherId", 741).putString("lastWeatherIcon", "foggy").commit();
		MenuBuilder m = new MenuBuilder(start());
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(R.id.action_settings));
		assertEquals(PreferencesActivity.class.getName(), next().getComponent().getClassName());
		a.onOptionsItemSelected(m.findItem(R.id.action_credits));
		assertEquals(CreditsActvity.class.getName(), next().getComponent().getClassName());
		a.onOptionsItemSelected(m.findItem(R.id.action_report_weather));
		click(dialog(), BUTTON_POSITIVE);
		// The report goes through a chooser whose EXTRA_INTENT carries the text; that text must
		// hold the provider, weather, its id and its icon.
		String s = next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
		for (String v : new String[] { "wUnderground", "fog", "741", "foggy" })
			assertTrue(s, s.contains(v));
	}
}
