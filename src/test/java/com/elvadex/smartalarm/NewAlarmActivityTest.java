/*
 * Robolectric tests that drive NewAlarmActivity through its time, label, repeat-day and
 * weather-time dialogs, then check the rows saved to AlarmDatabase, the scheduled check alarm, the
 * notification and the activity result. Before each test, noon() shifts the default time zone so
 * local time is about midday, which keeps times such as 10:00 in the past and 14:00 ahead. The
 * helpers click a view, idle the main looper so posted work runs, and then act on the latest alert
 * dialog. rows() reads an alarm's rows back, checks that each stored ring time equals
 * calculateAlarmTime for that row, and returns them as sorted strings.
 */
package com.elvadex.smartalarm;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvadex.smartalarm.billing.IabHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewAlarmActivityTest {
	/**
	 * Milliseconds in a day: 24 × 60 × 60 × 1000. The fixed GMT offsets set in noon() have no
	 * daylight saving, so adding whole DAYs lands on the same clock time.
	 */
	private static final long DAY = 86400000L;
	/**
	 * Captured when the test instance is created, before noon() changes the default, so restore()
	 * can put it back.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private NewAlarmActivity a;

	@Before
	public void noon() {
		// Purchases are answered as unpaid until a test calls answerPaid(true), so the pro
		// dialog's buy button fails by default.
		IabHelper.answerPaid(false);
		// a zone where it is now 12:xx, so 10:00 is past and 14:00 ahead
		int h = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(HOUR_OF_DAY);
		// The offset is (24 - h) % 24 - 12. At UTC hour 20 that gives 4 - 12, so GMT-8 and a local
		// 12:xx; at UTC hour 0 it gives GMT-12, also 12:xx. The result always falls between -12
		// and +11.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (24 - h) % 24 - 12)));
	}

	@After
	public void restore() {
		TimeZone.setDefault(zone);
	}

	private void start(Intent i) {
		a = Robolectric.buildActivity(NewAlarmActivity.class, i).setup().get();
	}

	/**
	 * Returns the newest alert dialog. If the click opened no dialog, this is whatever dialog was
	 * shown last.
	 */
	private AlertDialog tap(int id) {
		a.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
		return getLatestAlertDialog();
	}

	private void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(getMainLooper()).idle();
	}

	private void time(AlertDialog d, int h, int m, int which) {
		((TimePickerDialog) d).updateTime(h, m);
		press(d, which);
	}

	/**
	 * Picking a condition from the add-weather list opens a time picker, which the looper idle
	 * brings up before it is answered.
	 */
	private void weather(int item, int h, int m, int which) {
		shadowOf(tap(R.id.buttonAddWeather)).clickOnItem(item);
		shadowOf(getMainLooper()).idle();
		time(getLatestAlertDialog(), h, m, which);
	}

	/**
	 * Each index toggles one day in the multi-choice list, with 0 for Monday. Clicking a day that
	 * is already checked clears it.
	 */
	private void days(int... items) {
		AlertDialog d = tap(R.id.alarmRepeat);
		for (int i : items)
			shadowOf(d).clickOnItem(i);
		press(d, BUTTON_POSITIVE);
	}

	private String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Child i of rowContainer is the i-th weather-time row.
	 */
	private String row(int i, int id) {
		return text(a.rowContainer.getChildAt(i), id);
	}

	/** Sorted "active hour:minute description day weather"; checks each row's time and the alarm count. */
	private List<String> rows(int id, int alarms) {
		AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication()).open();
		// Counts distinct alarms, not rows. One alarm with two days and a weather time still
		// counts as 1.
		assertEquals(alarms, db.getAlarmCount());
		List<String> out = new ArrayList<String>();
		Cursor c = db.getAlarmsSortedByDay(id);
		// The body runs before the first moveToNext, so it relies on the cursor already sitting on
		// a row.
		do {
			// Columns 3, 4 and 6 hold hour, minute and day, and column 8 holds the stored ring
			// time, which must equal a fresh calculation.
			assertEquals(NewAlarmActivity.calculateAlarmTime(Integer.parseInt(c.getString(3)),
					Integer.parseInt(c.getString(4)), c.getInt(6)), c.getLong(8));
			out.add(c.getInt(2) + " " + c.getString(3) + ":" + c.getString(4) + " " + c.getString(5) + " "
					+ c.getInt(6) + " " + c.getString(7));
		} while (c.moveToNext());
		c.close();
		db.close();
		// Sorting makes the comparison independent of the order the cursor returns rows in.
		Collections.sort(out);
		return out;
	}

	@Test
	public void newAlarmThroughTheEditor() {
		start(new Intent());
		time(tap(R.id.alarmTime), 7, 5, BUTTON_POSITIVE);
		assertEquals("07:05", text(R.id.alarmTime));
		AlertDialog d = tap(R.id.alarmLabel);
		((EditText) shadowOf(d).getView()).setText(" Work ");
		press(d, BUTTON_POSITIVE);
		assertEquals("Work", text(R.id.alarmLabel));
		days(0, 2);
		assertEquals("Monday, Wednesday", text(R.id.alarmRepeat));
		weather(3, 6, 30, BUTTON_POSITIVE);
		assertEquals("Rainy 06:30", row(0, R.id.w_text) + " " + row(0, R.id.w_time));
		View hint = a.findViewById(R.id.editorHint);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// The editor hint is visible at first and is hidden once five seconds of looper time pass.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(View.GONE, hint.getVisibility());

		a.findViewById(R.id.buttonSave).performClick();
		// Two days times two times (the base 07:05 and the rainy 06:30) give four rows. Base rows
		// store a null weather.
		assertEquals(asList("1 06:30 Work 0 rainy", "1 06:30 Work 2 rainy", "1 07:05 Work 0 null",
				"1 07:05 Work 2 null"), rows(1, 1));
		// The check alarm is set 300000 ms, which is five minutes, before the earliest weather row
		// across both days.
		long first = Math.min(NewAlarmActivity.calculateAlarmTime(6, 30, 0), NewAlarmActivity.calculateAlarmTime(6, 30, 2));
		assertEquals(first - 300000, shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().triggerAtTime);
		assertNotNull(shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(99990));
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void editLoadsTheAlarmAndSaveReplacesItsRows() {
		AlarmDatabase db = new AlarmDatabase(RuntimeEnvironment.getApplication()).open();
		ArrayList<AlarmRecord> r = new ArrayList<AlarmRecord>();
		// Stores alarm 5 on days 1 and 4 (Tuesday, Friday), each day with a base 08:15 row and a
		// cloudy 07:45 row.
		for (int day : new int[] { 1, 4 }) {
			r.add(new AlarmRecord(5, 0, "08", "15", "Gym", day, null, 0));
			r.add(new AlarmRecord(5, 0, "07", "45", "Gym", day, "cloudy", 0));
		}
		db.insertAlarms(r);
		db.close();
		start(new Intent().putExtra("alarmid", 5));
		assertEquals("08:15 Gym Tuesday, Friday Cloudy 07:45", text(R.id.alarmTime) + " " + text(R.id.alarmLabel)
				+ " " + text(R.id.alarmRepeat) + " " + row(0, R.id.w_text) + " " + row(0, R.id.w_time));
		// Unchecking both loaded days leaves no day, shown as "Once" and saved with day -1.
		days(1, 4);
		assertEquals("Once", text(R.id.alarmRepeat));
		time(tap(R.id.alarmTime), 9, 0, BUTTON_POSITIVE);
		// Saving an existing alarm first shows a confirmation dialog. The activity keeps running
		// until it is accepted.
		AlertDialog confirm = tap(R.id.buttonSave);
		assertFalse(a.isFinishing());
		press(confirm, BUTTON_POSITIVE);
		// The four old rows are replaced by two one-shot rows, and the alarm count stays at 1.
		assertEquals(asList("1 07:45 Gym -1 cloudy", "1 09:00 Gym -1 null"), rows(5, 1));
	}

	@Test
	public void eachSavedAlarmHasItsOwnCheck() {
		// Both times are after the shifted noon, so each alarm rings today and its check falls
		// five minutes earlier.
		for (int h : new int[] { 14, 15 }) {
			start(new Intent());
			time(tap(R.id.alarmTime), h, 0, BUTTON_POSITIVE);
			a.findViewById(R.id.buttonSave).performClick();
		}
		// The check for the first alarm survives after the second is saved, so each alarm's check
		// is scheduled separately.
		assertEquals(at(14) - 300000, Fixtures.alarmFor(1, "check").triggerAtTime);
		assertEquals(at(15) - 300000, Fixtures.alarmFor(2, "check").triggerAtTime);
	}

	@Test
	public void cancelledPicksChangeNothingAndLaterPicksWork() {
		start(new Intent());
		String before = text(R.id.alarmTime);
		time(tap(R.id.alarmTime), 9, 0, BUTTON_NEGATIVE);
		assertEquals(before, text(R.id.alarmTime));
		time(tap(R.id.alarmTime), 10, 20, BUTTON_POSITIVE);
		assertEquals("10:20", text(R.id.alarmTime));
		// Cancelling the weather time picker adds no row, even though a condition was already
		// chosen.
		weather(0, 5, 0, BUTTON_NEGATIVE);
		assertEquals(0, a.rowContainer.getChildCount());
		weather(0, 5, 0, BUTTON_POSITIVE);
		assertEquals("Clear 05:00", row(0, R.id.w_text) + " " + row(0, R.id.w_time));
		// With the 24-hour preference off, hour 0 is shown as 12 with "am".
		a.prefs.edit().putBoolean("24HoursView", false).commit();
		time(tap(R.id.alarmTime), 0, 5, BUTTON_POSITIVE);
		assertEquals("12:05 am", text(R.id.alarmTime));
		a.onBackPressed();
		assertTrue(a.isFinishing());
		// Going back finishes the editor and sets push_left_in as the entering animation.
		assertEquals(R.anim.push_left_in, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
	}

	@Test
	public void secondWeatherTimeNeedsProAndRemoveRowFreesIt() {
		start(new Intent());
		weather(0, 5, 0, BUTTON_POSITIVE);
		// With one weather row already present and the user not pro, the add button shows the pro
		// offer instead of the condition list.
		AlertDialog buy = tap(R.id.buttonAddWeather);
		assertEquals(a.getString(R.string.proWeatherTimes), shadowOf(buy).getMessage());
		press(buy, BUTTON_POSITIVE);
		assertTrue(shadowOf(getLatestAlertDialog()).getMessage().toString().startsWith("Error purchasing"));
		// Removing the only row lets a non-pro user add a weather time again.
		a.rowContainer.getChildAt(0).findViewById(R.id.w_remove).performClick();
		assertEquals(0, a.rowContainer.getChildCount());
		weather(1, 6, 0, BUTTON_POSITIVE);
		IabHelper.answerPaid(true);
		press(tap(R.id.buttonAddWeather), BUTTON_POSITIVE);
		assertTrue(a.isPro);
		weather(2, 6, 15, BUTTON_POSITIVE);
		// The base row keeps the editor's default time, a null label and day -1.
		String base = String.format("1 %02d:%02d null -1 null", a.hour, a.minute);
		a.findViewById(R.id.buttonSave).performClick();
		assertEquals(asList("1 06:00 null -1 cloudy", "1 06:15 null -1 foggy", base), rows(1, 1));
	}

	/**
	 * Today at the given hour:00:00.000 in the shifted default zone.
	 */
	private long at(int hour) {
		Calendar c = Calendar.getInstance();
		c.set(HOUR_OF_DAY, hour);
		c.set(MINUTE, 0);
		c.set(SECOND, 0);
		c.set(MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	@Test
	public void calculateAlarmTimeBranches() {
		// Maps Calendar's Sunday=1 to Saturday=7 onto Monday=0 to Sunday=6. For example, Monday is
		// (2 + 5) % 7 = 0 and Sunday is (1 + 5) % 7 = 6.
		int today = (Calendar.getInstance().get(DAY_OF_WEEK) + 5) % 7;
		// Day -1 means one-shot: 14:00 is still ahead today.
		assertEquals(at(14), NewAlarmActivity.calculateAlarmTime(14, 0, -1));
		// 10:00 has passed, so a one-shot alarm moves to tomorrow.
		assertEquals(at(10) + DAY, NewAlarmActivity.calculateAlarmTime(10, 0, -1));
		assertEquals(at(14), NewAlarmActivity.calculateAlarmTime(14, 0, today));
		// A weekly alarm for today whose time has passed goes a full week ahead, not to tomorrow.
		assertEquals(at(10) + 7 * DAY, NewAlarmActivity.calculateAlarmTime(10, 0, today));
		assertEquals(at(10) + DAY, NewAlarmActivity.calculateAlarmTime(10, 0, (today + 1) % 7));
		// Six weekdays ahead at a future hour adds exactly six days.
		assertEquals(at(14) + 6 * DAY, NewAlarmActivity.calculateAlarmTime(14, 0, (today + 6) % 7));
		Calendar sunday = Calendar.getInstance();
		// Day 6 always resolves to a Sunday less than a week past today's 14:00.
		sunday.setTimeInMillis(NewAlarmActivity.calculateAlarmTime(14, 0, 6));
		assertEquals(SUNDAY, sunday.get(DAY_OF_WEEK));
		assertTrue(sunday.getTimeInMillis() - at(14) < 7 * DAY);
	}
}
