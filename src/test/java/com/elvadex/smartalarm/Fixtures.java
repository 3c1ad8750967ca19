package com.elvadex.smartalarm;

import static java.util.Calendar.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.preference.PreferenceManager;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Rows, clock, preference, alarm and notification look-ups shared by the tests. */
class Fixtures {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** The stored values of these keys, space separated. */
	static String vals(String... keys) {
		String s = "";
		for (String k : keys)
			s += " " + prefs().getAll().get(k);
		// Trim drops the leading space; no keys gives "".
		return s.trim();
	}

	/** Today plus n days at h:m:00.000. */
	static Calendar at(int n, int h, int m) {
		// Local time zone and the current date.
		Calendar c = getInstance();
		// n may be negative; add carries across months and years.
		c.add(DAY_OF_YEAR, n);
		c.set(HOUR_OF_DAY, h);
		c.set(MINUTE, m);
		c.set(SECOND, 0);
		c.set(MILLISECOND, 0);
		return c;
	}

	/** Stored day (0 Monday .. 6 Sunday) of today plus n days. */
	static int day(int n) {
		int d = at(n, 0, 0).get(DAY_OF_WEEK);
		// Calendar counts Sunday 1 through Saturday 7, so Monday 2 becomes 0, Saturday 7 becomes
		// 5, and Sunday becomes 6.
		return d == SUNDAY ? 6 : d - 2;
	}

	static AlarmDatabase db() {
		return new AlarmDatabase(app()).open();
	}

	static void row(int id, int active, String label, int day, String weather, Calendar c) {
		ArrayList<AlarmRecord> l = new ArrayList<AlarmRecord>();
		// Hour and minute are stored unpadded as strings, e.g. "7" and "5".
		l.add(new AlarmRecord(id, active, "" + c.get(HOUR_OF_DAY), "" + c.get(MINUTE), label, day, weather, c.getTimeInMillis()));
		AlarmDatabase db = db();
		db.insertAlarms(l);
		db.close();
	}

	/** Time and active flag of alarm id's row on a stored day, as "time/active". */
	static String stored(int id, int day) {
		AlarmDatabase db = db();
		Cursor c = db.getAlarmsSortedByDay(id);
		// Column 6 is the day, 8 the time, 2 the active flag; a row with that day must exist.
		while (c.getInt(6) != day)
			c.moveToNext();
		String s = c.getLong(8) + "/" + c.getInt(2);
		db.close();
		return s;
	}

	/** The alarm set with this PendingIntent request code, or null. */
	static ScheduledAlarm alarm(int code) {
		for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms())
			if (shadowOf(a.operation).getRequestCode() == code)
				return a;
		return null;
	}

	/** The alarm set for alarm id's own "check" or "ring" (its snooze's request code -id aside), or null. */
	static ScheduledAlarm alarmFor(int id, String action) {
		for (ScheduledAlarm a : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			// A positive request code skips snoozes, which are set under -id.
			if (shadowOf(a.operation).getRequestCode() > 0 && i.getIntExtra("alarmId", -1) == id
					&& action.equals(i.getStringExtra("alarmAction")))
				return a;
		}
		return null;
	}

	static Notification note(int id) {
		return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	/** Answers every Geocoder, the app's own included, with found: Robolectric's keeps its answer per instance. */
	@Implements(Geocoder.class)
	public static class FoundAddresses {
		static final List<Address> found = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// Copied on each call, so a caller changing the result leaves found as it is.
			return new ArrayList<Address>(found);
		}
	}
}
