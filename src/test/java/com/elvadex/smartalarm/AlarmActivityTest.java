/*
 * Robolectric tests of the ringing screen. Each test rings an alarm through the receiver, opens
 * the activity it starts, and then checks the clock, weather, snooze, dismiss or timeout
 * behaviour. The setup stores alarm 3 with a row for today and one for tomorrow.
 */
package com.elvadex.smartalarm;

import static com.elvadex.smartalarm.Fixtures.*;
import static java.util.Calendar.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
	/**
	 * Both rows are at 7:30 on their own date; dismiss and snooze are expected to move only
	 * today's row on.
	 */
	Calendar today = at(0, 7, 30), tomorrow = at(1, 7, 30);
	ActivityController<AlarmActivity> c;

	@Before
	public void rows() {
		row(3, 1, "Wake", day(0), null, today);
		row(3, 1, "Wake", day(1), null, tomorrow);
		// alarmDuration "0" keeps a screen from timing out by itself, which the last test relies
		// on; the timeout tests override it.
		prefs().edit().putString("alarmDuration", "0").commit();
	}

	/** Rings alarm id through the receiver and opens the screen it starts. */
	AlarmActivity ring(int id) {
		// The next started intent is replayed through setup so the activity gets its extras. c is
		// replaced on every call, so text, icon and assertEnded read the latest screen.
		new BroadcastReceiver().onReceive(app(), new Intent().putExtra("alarmId", id).putExtra("alarmAction", "ring"));
		return (c = Robolectric.buildActivity(AlarmActivity.class, shadowOf(app()).getNextStartedActivity()).setup()).get();
	}

	String text(int id) {
		return "" + ((TextView) c.get().findViewById(id)).getText();
	}

	/**
	 * 24-hour time is H:MM; 12-hour time maps hours 0 and 12 to 12, e.g. 13:05 gives "1:05 pm" and
	 * 0:05 gives "12:05 am".
	 */
	static String clock(boolean h24) {
		Calendar n = getInstance();
		int h = n.get(HOUR_OF_DAY), m = n.get(MINUTE);
		return h24 ? String.format("%d:%02d", h, m) : String.format("%d:%02d %s", h % 12 == 0 ? 12 : h % 12, m, h < 12 ? "am" : "pm");
	}

	void assertClock(boolean h24) {
		// Either the minute computed before reading the text or the one after it is accepted, so a
		// minute boundary crossed there does not fail.
		String before = clock(h24), t = text(R.id.popupAlarmTime);
		assertTrue(t, t.equals(before) || t.equals(clock(h24)));
	}

	int icon() {
		return shadowOf(((ImageView) c.get().findViewById(R.id.popupWeatherIcon)).getDrawable()).getCreatedFromResId();
	}

	/** The screen ended: service stopped, activity finishing. */
	void assertEnded() {
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		assertTrue(c.get().isFinishing());
	}

	/** Today's row a week on, tomorrow's kept, the check armed 5 minutes before tomorrow's. */
	void assertWeekOnAndArmed() {
		Calendar week = (Calendar) today.clone();
		week.add(DAY_OF_YEAR, 7);
		assertEquals(week.getTimeInMillis() + "/1", stored(3, day(0)));
		assertEquals(tomorrow.getTimeInMillis() + "/1", stored(3, day(1)));
		// 300000 ms is 5 minutes: alarm 3's check is armed from tomorrow's row, its nearest
		// remaining one.
		assertEquals(tomorrow.getTimeInMillis() - 300000, alarmFor(3, "check").triggerAtTime);
	}

	/** A ring broadcast set snoozeDuration from now, with the snoozed notification. */
	Notification assertSnoozed(long from) {
		// Request code -3 is alarm 3's snooze alarm, negated to keep it apart from its check and
		// ring alarms.
		ScheduledAlarm r = alarm(-3);
		assertEquals("3 ring", shadowOf(r.operation).getSavedIntent().getIntExtra("alarmId", 0) + " "
				+ shadowOf(r.operation).getSavedIntent().getStringExtra("alarmAction"));
		// 600000 ms is the 10-minute snoozeDuration set by the callers; 2000 ms of tolerance
		// covers the gap between the click and from.
		assertEquals(from + 600000, r.triggerAtTime, 2000);
		Notification n = note(3);
		assertEquals("Wake Alarm snoozed, tap to dismiss", shadowOf(n).getContentTitle() + " " + shadowOf(n).getContentText());
		return n;
	}

	@Test
	public void ringShowsTheAlarmAndItsWeather() {
		prefs().edit().putString("lastWeather", "light rain").putString("lastWeatherIcon", "rainy")
				.putString("lastWeatherTempC", "20.00 °C").putString("lastWeatherTempF", "68.00 °F").commit();
		ring(3);
		assertClock(true);
		assertEquals("Wake 20.00 °C Light rain", text(R.id.popupAlarmDescription) + " " + text(R.id.popupWeatherTemperature)
				+ " " + text(R.id.popupWeatherDescription));
		assertEquals(R.drawable.rainybig, icon());
		assertEquals(AlarmService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		// Pausing a ringing screen posts a return notification under the alarm's id; resuming
		// removes it.
		c.pause();
		assertEquals("Wake Tap to return to the alarm", shadowOf(note(3)).getContentTitle() + " " + shadowOf(note(3)).getContentText());
		c.resume();
		assertNull(note(3));
	}

	@Test
	public void unitsClockAndUnknownWeather() {
		// With no stored weather or temperature, the screen shows the unknown placeholders and the
		// fallback icon, in °F.
		prefs().edit().putBoolean("24HoursView", false).putBoolean("displayTempUnitF", true).commit();
		ring(3);
		assertClock(false);
		assertEquals("? °F Unknown weather", text(R.id.popupWeatherTemperature) + " " + text(R.id.popupWeatherDescription));
		assertEquals(R.drawable.otherbig, icon());
		// Only the °F temperature is stored, and a fresh ring reads it.
		prefs().edit().putString("lastWeatherTempF", "68.00 °F").commit();
		ring(3);
		assertEquals("68.00 °F", text(R.id.popupWeatherTemperature));
	}

	@Test
	public void snoozeRingsLaterAndItsNotificationCancelsIt() throws Exception {
		prefs().edit().putString("snoozeDuration", "600000").commit();
		// Alarm 6 is snoozed first so the test can show that cancelling alarm 3's snooze leaves
		// alarm 6's snooze alarm and notification in place.
		row(6, 1, "Gym", day(1), null, tomorrow);
		ring(6).findViewById(R.id.buttonSnooze).performClick();
		ring(3).findViewById(R.id.buttonSnooze).performClick();
		assertEnded();
		Notification n = assertSnoozed(System.currentTimeMillis());
		assertTrue(prefs().getBoolean("alarmSnoozed", false));
		ScheduledAlarm r = alarm(-3), other = alarm(-6);
		// Sending the snoozed notification's intent cancels the snooze; idling the main looper
		// runs what it posted.
		n.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(r.operation).isCanceled());
		assertEquals(6, shadowOf(other.operation).getSavedIntent().getIntExtra("alarmId", 0));
		assertFalse(shadowOf(other.operation).isCanceled());
		assertNotNull(note(6));
		assertFalse(prefs().getBoolean("alarmSnoozed", true));
		assertNull(note(3));
		// Cancelling the snooze is expected to roll and arm the rows as a dismiss does.
		assertWeekOnAndArmed();
	}

	@Test
	public void dismissMovesTodayOnAndShowsTheNextAlarm() {
		ring(3).findViewById(R.id.buttonDismiss).performClick();
		assertEnded();
		assertWeekOnAndArmed();
		assertNull(alarm(-3));
		// 99990 is the next-alarm notification, as in AlarmNotifierTest.
		assertEquals("Wake", shadowOf(note(99990)).getContentTitle());
	}

	@Test
	public void oneTimeAlarmIsSwitchedOffBySnoozeCancelOrDismiss() throws Exception {
		// Day -1 marks a one-time row. Two rows are used because each path switches its own alarm
		// off.
		Calendar once = at(0, 6, 0);
		row(4, 1, null, -1, null, once);
		row(5, 1, null, -1, null, once);
		ring(5).findViewById(R.id.buttonSnooze).performClick();
		note(5).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		// "/0" means the row keeps its time but is inactive, and no check is left armed.
		assertEquals(once.getTimeInMillis() + "/0", stored(5, -1));
		assertNull(alarmFor(5, "check"));
		ring(4).findViewById(R.id.buttonDismiss).performClick();
		assertEquals(once.getTimeInMillis() + "/0", stored(4, -1));
	}

	@Test
	public void timeoutEndsTheScreenAsSnoozeDoes() throws Exception {
		// The 50 ms alarmDuration expires during the 500 ms sleep. Its end runs on the main
		// looper, so idling it snoozes, with t taken just before.
		prefs().edit().putString("alarmDuration", "50").putString("snoozeDuration", "600000").commit();
		ring(3);
		Thread.sleep(500);
		long t = System.currentTimeMillis();
		shadowOf(Looper.getMainLooper()).idle();
		assertEnded();
		assertSnoozed(t);
	}

	@Test
	public void timeoutAfterSnoozeNeitherStopsANewRingingNorRestoresTheSnooze() throws Exception {
		row(6, 1, "Gym", day(1), null, tomorrow);
		prefs().edit().putString("alarmDuration", "1000").commit();
		ring(3).findViewById(R.id.buttonSnooze).performClick();
		assertEnded();
		note(3).contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		prefs().edit().putString("alarmDuration", "0").commit();
		ring(6);
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app()).getNextStoppedService());
		assertFalse(c.get().isFinishing() || prefs().getBoolean("alarmSnoozed", false));
		assertNull(note(3));
	}
}
