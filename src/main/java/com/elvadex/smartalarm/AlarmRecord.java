package com.elvadex.smartalarm;

/**
 * One row of the alarms table, as AlarmDatabase.insertAlarms writes it; hour and minute are kept
 * as text, as the table stores them.
 */
class AlarmRecord {
	private final int alarmId;
	/**
	 * 1 when the alarm is on, 0 when it is off; a card is drawn switched on only for 1.
	 */
	private final int active;
	private final String hour;
	private final String minute;
	private final String description;
	/**
	 * -1 for a one-time alarm, else 0 Monday to 6 Sunday.
	 */
	private final int day;
	/**
	 * Null on the base row; a weather row carries one of the editor's stored weather names.
	 */
	private final String weather;
	/**
	 * Epoch milliseconds of the row's next ring.
	 */
	private final long time;

	AlarmRecord(int alarmId, int active, String hour, String minute, String description, int day, String weather, long time) {
		this.alarmId = alarmId;
		this.active = active;
		this.hour = hour;
		this.minute = minute;
		this.description = description;
		this.day = day;
		this.weather = weather;
		this.time = time;
	}

	int getAlarmId() {
		return alarmId;
	}

	int getActive() {
		return active;
	}

	String getHour() {
		return hour;
	}

	String getMinute() {
		return minute;
	}

	String getDescription() {
		return description;
	}

	int getDay() {
		return day;
	}

	String getWeather() {
		return weather;
	}

	long getTime() {
		return time;
	}
}
