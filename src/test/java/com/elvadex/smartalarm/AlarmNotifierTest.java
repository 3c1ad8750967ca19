/*
 * Tests the next-alarm notification, id 99990. Its title and text name the nearest alarm, and its
 * expanded text lists that alarm's weather rows with their times. The format follows the 24-hour
 * setting, and the notification goes away when it is disabled or no alarm is active.
 */
package com.elvadex.smartalarm;

import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class AlarmNotifierTest {
	static ShadowNotification refresh() {
		new AlarmNotifier().refreshAlarm(app(), AlarmNotifier.actionAlarm);
		// Null when nothing is posted under that id.
		return note(99990) == null ? null : shadowOf(note(99990));
	}

	@Test
	public void nextAlarmWithItsWeatherTimesUntilNoneIsActive() {
		Calendar base = at(1, 12, 5);
		row(1, 1, "Work", day(1), null, base);
		// This weather row belongs to the nearest day; the snowy row is on another day and is
		// expected to stay out of the big text.
		row(1, 1, "Work", day(1), "rainy", at(1, 0, 40));
		row(1, 1, "Work", day(2), "snowy", at(2, 11, 0));
		row(2, 1, null, day(3), null, at(3, 6, 0));
		String head = "Next alarm: " + new SimpleDateFormat("EEEE").format(base.getTime()) + " at ";
		ShadowNotification n = refresh();
		assertEquals("Work " + head + "12:05", n.getContentTitle() + " " + n.getContentText());
		assertEquals(head + "12:05\nRainy - 00:40", n.getBigText());
		prefs().edit().putBoolean("24HoursView", false).commit();
		assertEquals(head + "12:05 pm\nRainy - 12:40 am", refresh().getBigText());
		prefs().edit().putBoolean("showNotification", false).commit();
		assertNull(refresh());
		prefs().edit().putBoolean("showNotification", true).commit();
		AlarmDatabase db = db();
		db.setAlarmActive(1, 0);
		// With alarm 1 off, the unlabelled alarm 2 is next, so the title falls back to the app's
		// name.
		assertEquals("Smart Alarm", refresh().getContentTitle());
		db.setAlarmActive(2, 0);
		db.close();
		assertNull(refresh());
	}
}
