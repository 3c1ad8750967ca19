/*
 * Robolectric tests of the alarm database. Default weather conditions are replaced by name and can
 * be cleared, and rows either roll to their next occurrence or get their time recalculated.
 */
package com.elvadex.smartalarm;

import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.database.Cursor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmDatabaseTest {
	@Test
	public void defaultConditionsAreSetListedAndCleared() {
		AlarmDatabase db = db();
		db.setDefaultCondition("rainy", 600000);
		db.setDefaultCondition("clear", 0);
		db.setDefaultCondition("rainy", 900000);
		Cursor c = db.getDefaultConditions();
		String s = "";
		while (c.moveToNext())
			s += c.getString(0) + "=" + c.getLong(1) + " ";
		// The second "rainy" replaced the first instead of adding a row, and "clear" is listed
		// first.
		assertEquals("clear=0 rainy=900000 ", s);
		db.clearDefaultConditions();
		assertEquals(0, db.getDefaultConditions().getCount());
		db.close();
	}

	@Test
	public void rowsRollToTheirNextDayOrAreRecalculated() {
		row(1, 1, null, day(1), null, at(0, 7, 30));
		row(2, 1, null, -1, null, at(0, 7, 30));
		// Row 3 is today at midnight on today's weekday, so its next occurrence is exactly 7 ×
		// INTERVAL_DAY later.
		row(3, 1, null, day(0), null, at(0, 0, 0));
		// A one-time row 3 days in the past gets a freshly calculated next 7:30 rather than a
		// roll.
		row(4, 1, null, -1, null, at(-3, 7, 30));
		AlarmDatabase db = db();
		for (long id = 1; id <= 3; id++)
			assertTrue(db.rollToNextOccurrence(id));
		assertTrue(db.recalculateAlarmTime(4));
		db.close();
		long tomorrow = at(1, 7, 30).getTimeInMillis();
		assertEquals(tomorrow + "/1", stored(1, day(1)));
		// The one-time row at today 7:30 rolls to tomorrow 7:30 and stays active.
		assertEquals(tomorrow + "/1", stored(2, -1));
		assertEquals(at(0, 0, 0).getTimeInMillis() + 7 * AlarmManager.INTERVAL_DAY + "/1", stored(3, day(0)));
		assertEquals(NewAlarmActivity.calculateAlarmTime(7, 30, -1) + "/1", stored(4, -1));
	}
}
