/*
 * Wraps the app's SQLite store of alarms. open() must be called before any other method, since it
 * creates the helper and the writable database that every query uses, and close() releases it. One
 * alarm id can own several rows in the alarms table, each with its own day, weather and trigger
 * time in milliseconds. Most lookups pick the earliest row by ordering on time and limiting to
 * one. Writes address either all rows of an alarm through alarmid or a single row through _id. A
 * second table maps a weather string to an offset.
 */
package com.elvadex.smartalarm;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class AlarmDatabase
{
	/**
	 * Both are set by open() and are null until it runs.
	 */
	private DatabaseHelper helper;

	private SQLiteDatabase database;

	private Context context;

	/**
	 * Class constructor
	 * 
	 * @param context
	 */
	public AlarmDatabase(Context context)
	{
		this.context = context;
	}

	private ContentValues activeValues(int active)
	{
		ContentValues alarmValues = new ContentValues();
		alarmValues.put("active", active);
		return alarmValues;
	}

	private ContentValues timeValues(long time)
	{
		ContentValues alarmValues = new ContentValues();
		alarmValues.put("time", time);
		return alarmValues;
	}

	/**
	 * Returns the earliest row of the alarm whose weather equals the given text, else the earliest
	 * row of that alarm with no weather. The fallback cursor is not moved to its first row, so
	 * callers must position it, and either cursor may be empty.
	 */
	public Cursor getAlarmByIdAndWeather(int alarmId, String weather)
	{
		// check first that the alarm with this weather condition exists in the
		// database, and if it doesn't, use any other alarm with the same ID
		Cursor tCursor = database.query(true, "alarms", new String[] {
				"_id",
				"alarmid",
				"active",
				"hour",
				"minute",
				"description",
				"day",
				"weather",
				"time" }, "alarmid=" + alarmId + " AND weather= ?",
				new String[] { String.valueOf(weather) }, null, null, "time", "1");

		// moveToFirst is false when nothing matched; the empty cursor is closed before it is
		// replaced.
		if (!tCursor.moveToFirst())
		{
			// not found, use one without a weather condition
			tCursor.close();
			tCursor = database.query(true, "alarms", new String[] { "_id",
					"alarmid", "active", "hour", "minute", "description", "day",
					"weather", "time" }, "alarmid=" + alarmId
					+ " AND weather is null", null, null, null, "time", "1");
		}

		return tCursor;
	}

	/**
	 * The alarm's earliest row, matched on alarmid.
	 */
	public Cursor getAlarmById(long alarmId)
	{
		// get the earliest alarm in the table with this ID
		Cursor tCursor = database.query(true, "alarms", new String[] { "_id",
				"alarmid", "active", "hour", "minute", "description", "day",
				"weather", "time" }, "alarmid=" + alarmId, null, null, null,
				"time", "1");

		// The cursor is left on its first row; an alarm with no rows gives an empty cursor, and
		// reading a column from it throws.
		if (tCursor != null)
		{
			tCursor.moveToFirst();
		}

		return tCursor;
	}

	/**
	 * Opens the database in writable mode
	 * 
	 * @return the instance of type AlarmDatabase
	 */
	public AlarmDatabase open()
	{
		// A new helper is made on each call; getWritableDatabase creates the tables on first use
		// or upgrades them when the version has changed.
		helper = new DatabaseHelper(context);
		database = helper.getWritableDatabase();
		return this;
	}

	public void setDefaultCondition(String weather, long offset)
	{
		// weather is the primary key of defaultConditions, so a second call with the same weather
		// replaces that row's offset rather than adding a row.
		database.execSQL("INSERT OR REPLACE INTO defaultConditions (weather,offset) VALUES (?,"
				+ offset + ")", new Object[] { String.valueOf(weather) });
	}

	/**
	 * Inserts every record in one transaction, reusing one compiled statement for all rows. An
	 * empty list commits an empty transaction.
	 */
	public void insertAlarms(ArrayList<AlarmRecord> rowValues)
	{
		database.beginTransaction();
		SQLiteStatement stmt = database
				.compileStatement("INSERT INTO alarms (alarmid,active,hour,minute,description,day,weather,time) VALUES (?, ?, ?, ?, ?, ?, ?, ?)");

		for (int i = 0; i < rowValues.size(); i++)
		{
			// retrieve the record for this alarm
			AlarmRecord a = rowValues.get(i);

			// insert the alarm record
			stmt.bindLong(1, a.getAlarmId());
			stmt.bindLong(2, a.getActive());
			stmt.bindString(3, a.getHour());
			stmt.bindString(4, a.getMinute());

			// A null or empty description or weather is stored as SQL NULL, which is what the
			// "weather is null" lookups match.
			if (a.getDescription() == null || a.getDescription().isEmpty())
			{
				stmt.bindNull(5);
			}
			else
			{
				stmt.bindString(5, a.getDescription());
			}

			stmt.bindLong(6, a.getDay());

			if (a.getWeather() == null || a.getWeather().isEmpty())
			{
				stmt.bindNull(7);
			}
			else
			{
				stmt.bindString(7, a.getWeather());
			}

			stmt.bindLong(8, a.getTime());
			stmt.execute();
			stmt.clearBindings();
		}
		stmt.close();
		// setTransactionSuccessful has to come before endTransaction, or the inserts are rolled
		// back.
		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Deletes every row sharing this alarmid; returns true if at least one row went.
	 */
	public boolean deleteAlarm(int id)
	{
		return database.delete("alarms", "alarmid=" + id, null) > 0;
	}

	/**
	 * Sets the flag on all rows of the alarm, not on a single row.
	 */
	public boolean setAlarmActive(int id, int active)
	{
		ContentValues cValues = activeValues(active);
		return database.update("alarms", cValues, "alarmid=" + id, null) > 0;
	}

	/**
	 * Targets one row by _id, unlike the alarmid-based writes.
	 */
	public boolean updateAlarmTime(long rowId, long triggerTime)
	{
		ContentValues cValues = timeValues(triggerTime);
		return database.update("alarms", cValues, "_id=" + rowId, null) > 0;
	}

	/**
	 * Returns all rows of the alarm ordered by day and positioned on the first, or null when the
	 * alarm has none.
	 */
	public Cursor getAlarmsSortedByDay(int alarmId)
	{
		Cursor rCursor = database.query(true, "alarms", new String[] { "_id",
				"alarmid", "active", "hour", "minute", "description", "day",
				"weather", "time" }, "alarmid=" + alarmId, null, null, null,
				"day", null);

		if (rCursor.moveToFirst())
		{
			return rCursor;
		}
		else
		{
			return null;
		}
	}

	public Cursor getAlarmByIdWithoutWeather(long alarmId)
	{
		// get the earliest alarm with this ID that has no weather condition
		Cursor tCursor = database.query(true, "alarms", new String[] { "_id",
				"alarmid", "active", "hour", "minute", "description", "day",
				"weather", "time" }, "alarmid=" + alarmId
				+ " AND weather is null", null, null, null, "time", "1");

		if (tCursor != null)
		{
			tCursor.moveToFirst();
		}

		return tCursor;
	}

	public void close()
	{
		helper.close();
	}

	/**
	 * Returns 0 if moving to the aggregate row or reading it throws.
	 */
	public int getMaxAlarmId()
	{
		Cursor mCursor = database.rawQuery("SELECT max(alarmid) FROM alarms",
				null);
		int max = 0;

		// return the highest alarm ID
		try
		{
			mCursor.moveToFirst();
			max = mCursor.getInt(0);
		}
		catch (Exception e)
		{
			// no items in database, return 0
		}
		mCursor.close();

		return max;
	}

	/**
	 * Only hour, minute and weather are selected with distinct, so rows that differ only in day or
	 * time collapse into one. Results are sorted by weather, or null when there are none.
	 */
	public Cursor getWeatherForAlarm(int id)
	{
		Cursor alarmCursor = database.query(true,
				"alarms",
				new String[] { "hour", "minute", "weather" },
				"alarmid=" + id,
				null,
				null,
				null,
				"weather",
				null);

		if (alarmCursor.moveToFirst())
		{
			return alarmCursor;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Recalculates the trigger time of an alarm from its hour and minute.
	 * 
	 * @return true if the update worked.
	 */
	public boolean recalculateAlarmTime(long rowId)
	{
		// Parses the row's stored hour and minute text as integers, so non-numeric text throws
		// here. It passes them with -1 to NewAlarmActivity.calculateAlarmTime and writes the
		// result back to that one row.
		Cursor dCursor = database.query(true, "alarms", new String[] { "_id",
				"alarmid", "active", "hour", "minute", "description", "day",
				"weather", "time" }, "_id=" + rowId, null, null, null, null,
				null);

		if (dCursor != null)
		{
			dCursor.moveToFirst();
			long newDate = NewAlarmActivity.calculateAlarmTime(
					Integer.parseInt(dCursor.getString(dCursor
							.getColumnIndexOrThrow("hour"))),
					Integer.parseInt(dCursor.getString(dCursor
							.getColumnIndexOrThrow("minute"))), -1);
			dCursor.close();
			ContentValues newValues = timeValues(newDate);
			return database
					.update("alarms", newValues, "_id=" + rowId, null) > 0;
		}
		else
		{
			return false;
		}
	}

	public Cursor getDistinctAlarmIds()
	{
		return database.rawQuery(
				"SELECT distinct alarmid FROM alarms ORDER BY alarmid ASC",
				null);
	}

	/**
	 * Moves one row's stored time to a later day derived from its day column and today's weekday,
	 * then saves it. Returns false when the update touched no row.
	 */
	public boolean rollToNextOccurrence(long rowId)
	{
		Cursor dCursor = database.query(true, "alarms", new String[] { "_id",
				"alarmid", "active", "hour", "minute", "description", "day",
				"weather", "time" }, "_id=" + rowId, null, null, null, null,
				null);

		if (dCursor != null)
		{
			dCursor.moveToFirst();
			long alarmTime = dCursor.getLong(dCursor.getColumnIndexOrThrow("time"));
			int alarmDay = dCursor.getInt(dCursor.getColumnIndexOrThrow("day"));
			dCursor.close();
			GregorianCalendar cal = (GregorianCalendar) GregorianCalendar
					.getInstance();
			cal.setTimeInMillis(System.currentTimeMillis());
			// Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
			int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

			// calculate the next day that this occurs on
			if (alarmDay == 6)
			{
				// wrap around to the start of the week
				alarmDay = 1;
			}
			else if (alarmDay == -1)
			{
				alarmDay = dayOfWeek + 1;
			}
			else
			{
				alarmDay += 2;
			}

			cal.setTimeInMillis(alarmTime);
			// Shifts the stored time by the day difference, keeping its time of day. Example:
			// stored day 2 on a Tuesday (dayOfWeek 3) becomes 4, so the time moves forward 1 day.
			// A stored 6 on a Thursday (5) becomes 1, moving it back 4 days; that is then usually
			// in the past, so 7 days are added below for a net of 3. A stored -1 always moves it
			// exactly 1 day.
			cal.add(Calendar.DAY_OF_YEAR, alarmDay - dayOfWeek);
			long updateTime = cal.getTimeInMillis();
			if (updateTime < System.currentTimeMillis())
			{
				// it should only be less than now if this was within the last
				// week
				updateTime += AlarmManager.INTERVAL_DAY * 7;
			}

			Log.d("com.elvadex.smartalarm", "New time: " + updateTime);

			// set new time
			ContentValues newValues = timeValues(updateTime);
			return database
					.update("alarms", newValues, "_id=" + rowId, null) > 0;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Distinct over alarmid with active fixed at 1 gives one row per active alarm.
	 */
	public Cursor getActiveAlarmIds()
	{
		return database
				.rawQuery(
						"SELECT distinct alarmid,active FROM alarms WHERE active = 1 ORDER BY alarmid ASC",
						null);
	}

	/**
	 * Counts alarms, not rows, since one alarm can span several rows.
	 */
	public int getAlarmCount()
	{
		Cursor mCursor = database.rawQuery(
				"SELECT count(distinct alarmid) FROM alarms", null);
		int count = 0;

		if (mCursor.moveToFirst())
		{
			count = mCursor.getInt(0);
		}
		mCursor.close();

		return count;
	}

	public int getActiveAlarmCount()
	{
		Cursor mCursor = database.rawQuery(
				"SELECT count(distinct alarmid) FROM alarms WHERE active = 1",
				null);
		int count = 0;

		if (mCursor.moveToFirst())
		{
			count = mCursor.getInt(0);
		}
		mCursor.close();

		return count;
	}

	/**
	 * Earliest time across all active rows of any alarm, positioned on that row; the cursor is
	 * empty when nothing is active.
	 */
	public Cursor getNextActiveAlarm()
	{
		Cursor alarmCursor = database.query(true, "alarms", new String[] {
				"_id",
				"alarmid",
				"active",
				"hour",
				"minute",
				"description",
				"day",
				"weather",
				"time" }, "active= 1", null, null, null, "time", "1");

		if (alarmCursor != null)
		{
			alarmCursor.moveToFirst();
		}

		return alarmCursor;
	}

	public void clearDefaultConditions()
	{
		database.execSQL("DELETE FROM defaultConditions");
	}

	public Cursor getDefaultConditions()
	{
		// All columns of every default condition, sorted by weather.
		return database.query("defaultConditions", null, null, null, null,
				null, "weather");
	}
}
