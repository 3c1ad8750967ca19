/*
 * Opens the SQLite file behind AlarmDatabase and defines its two tables. The alarms table holds an
 * alarm id, an active flag, hour and minute as text, an optional description, a day, a weather and
 * a trigger time. The defaultConditions table is keyed by weather. An upgrade from any older
 * version only reruns the create statements.
 */
package com.elvadex.smartalarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "SmartAlarmDB";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on databases created with a lower number.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_CREATE_ALARMS = "create table if not exists alarms (_id integer primary key autoincrement, "
			+ "alarmid integer not null, active integer not null, "
			+ "hour text not null, minute text not null, description text, day integer, weather text, time long not null)";

	private static final String DATABASE_CREATE_DCONDS = "create table if not exists defaultConditions (weather text primary key, "
			+ "offset long)";

	public DatabaseHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(DATABASE_CREATE_ALARMS);
		db.execSQL(DATABASE_CREATE_DCONDS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.w(DatabaseHelper.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion);
		// Both creates use "if not exists", so an upgrade keeps existing tables and their columns
		// unchanged and only adds a missing table.
		onCreate(db);
	}
}
