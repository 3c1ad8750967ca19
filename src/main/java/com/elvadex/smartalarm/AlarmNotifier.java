/*
 * Builds, posts and cancels the app's status-bar notices, picking the work by an action code.
 * handleAction is the entry point: it reads the default shared preferences and sends each code
 * down one branch. actionAlarm posts the ongoing next-alarm notice under the fixed notificationId,
 * but only while notices are enabled and the database counts an active alarm. actionActive and
 * actionSnooze post notices keyed by the alarm id, and actionCancel removes one. actionDismiss
 * clears the alarmSnoozed flag, removes the notice and re-runs the actionAlarm path through
 * refreshAlarm.
 */
package com.elvadex.smartalarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmNotifier extends Activity {
	/**
	 * Fixed id for the single next-alarm notice; the per-alarm notices use the alarm id instead,
	 * so a new post under this id replaces the old next-alarm notice.
	 */
	private static int notificationId = 99990;
	/**
	 * Assigned and opened only in handleAction to count active alarms; postNotification works on
	 * its own local AlarmDatabase, not on this field.
	 */
	private static AlarmDatabase database;
	
	/**
	 * Action codes given to handleAction; each picks one branch there, and a code matching none of
	 * them does nothing.
	 */
	public static int actionAlarm = 1;
	public static int actionActive = 2;
	public static int actionCancel = 3;
	public static int actionSnooze = 4;
	public static int actionDismiss = 5;
	
	/**
	 * Reassigned from the default shared preferences on every handleAction call.
	 */
	SharedPreferences preferences;
	
	
	/**
	 * Only actionAlarm, actionActive and actionSnooze post anything; for actionAlarm the id,
	 * description and time come from the database when a next active alarm exists, otherwise the
	 * passed values are kept.
	 */
	private void postNotification(Context context, int action, int alarmId, String activeAlarmDesc, long alarmTime, Bundle activeAlarmExtras) {
		if (action == actionAlarm) {
			// Stays -1 when there is no next alarm row, so then only rows whose day is -1 would
			// add weather lines below.
			int dayOfWeek = -1;
			
			AlarmDatabase database = new AlarmDatabase(context);
			database.open();
			
			Cursor nextAlarm = database.getNextActiveAlarm();
			
			// The first row of getNextActiveAlarm is taken as the next alarm; its id, description
			// and day replace the arguments.
			if (nextAlarm.moveToFirst()) {
				alarmId = nextAlarm.getInt(nextAlarm.getColumnIndexOrThrow("alarmid"));
				activeAlarmDesc = nextAlarm.getString(nextAlarm.getColumnIndexOrThrow("description"));
				dayOfWeek = nextAlarm.getInt(nextAlarm.getColumnIndexOrThrow("day"));
				Cursor baseAlarm = database.getAlarmByIdWithoutWeather(alarmId);
				baseAlarm.moveToFirst();
				// Reads the column index from nextAlarm but the value from the baseAlarm cursor, so
				// both cursors must keep "time" at the same column position.
				alarmTime = baseAlarm.getLong(nextAlarm.getColumnIndexOrThrow("time"));
				baseAlarm.close();
			}
			nextAlarm.close();
			
			Calendar alarmCalendar = Calendar.getInstance();
			alarmCalendar.setTimeInMillis(alarmTime);
			
			// "EEEE" formats the full weekday name in the default locale, and the next line
			// upper-cases its first letter, e.g. "monday" becomes "Monday".
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE");
			String dayString = simpleDateFormat.format(alarmCalendar.getTime());
			dayString = dayString.substring(0, 1).toUpperCase() + dayString.substring(1);
			
			// Yields e.g. "<nextAlarm>: Monday <at> " before the time is appended.
			String notificationText =  context.getResources().getString(R.string.nextAlarm) + ": " + dayString + " " + context.getResources().getString(R.string.at) + " ";
			
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// Defaults to 24-hour times when the key was never written; TimeFormatToggleListener
			// writes it.
			boolean use24HourFormat = prefs.getBoolean("24HoursView", true);
			
			// For 19:05, 24-hour mode appends "19:05" and 12-hour mode appends "07:05 pm".
			if (use24HourFormat) {
				notificationText = notificationText.concat(String.format("%02d", alarmCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + 
						String.format("%02d", alarmCalendar.get(Calendar.MINUTE)));
			} else {
				// Calendar.HOUR is 0 to 11, so its 0 is shown as 12: 12:30 in the afternoon is "12:30 pm".
				notificationText = notificationText.concat(String.format("%02d", alarmCalendar.get(Calendar.HOUR) == 0 ? 12 : alarmCalendar.get(Calendar.HOUR)) + ":" + 
						String.format("%02d", alarmCalendar.get(Calendar.MINUTE)) + " " +
						((alarmCalendar.get(Calendar.HOUR_OF_DAY) < 12) ? "am" : "pm"));
			}
			
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				        		.setSmallIcon(R.drawable.notificationicon)
				        		.setTicker(context.getResources().getString(R.string.app_name) + " " + context.getResources().getString(R.string.isEnabled))
				        		.setContentText(notificationText);
			// An empty description also falls back to the app name here, whereas the other two
			// branches check only for null.
			if (activeAlarmDesc != null && !activeAlarmDesc.equals("")) {
				builder.setContentTitle(activeAlarmDesc);
			} else {
				builder.setContentTitle(context.getResources().getString(R.string.app_name));
			}
	        
	        // For each row with a weather value on the same day as the next alarm, adds a line
	        // with the string resource named by that weather value and the row's time, e.g.
	        // "<label> - 06:45".
	        Cursor alarms = database.getAlarmsSortedByDay(alarmId);
	        if (alarms.moveToFirst()) {
		        do {
		        	String weatherCondition = alarms.getString(alarms.getColumnIndexOrThrow("weather"));
		        	int day = alarms.getInt(alarms.getColumnIndexOrThrow("day"));
		        	if (weatherCondition != null && day == dayOfWeek) {
		        		notificationText = notificationText + "\n";
		        		notificationText = notificationText + context.getResources().getText(context.getResources().getIdentifier(weatherCondition, "string", context.getPackageName())) + " - ";
		        		
		        		long currentAlarmTime = alarms.getLong(alarms.getColumnIndexOrThrow("time"));
		        		alarmCalendar.setTimeInMillis(currentAlarmTime);
		        		
		        		if (use24HourFormat) {
		        			notificationText = notificationText.concat(String.format("%02d", alarmCalendar.get(Calendar.HOUR_OF_DAY)) + ":" + 
		        					String.format("%02d", alarmCalendar.get(Calendar.MINUTE)));
		        		} else {
		        			notificationText = notificationText.concat(String.format("%02d", alarmCalendar.get(Calendar.HOUR) == 0 ? 12 : alarmCalendar.get(Calendar.HOUR)) + ":" + 
		        					String.format("%02d", alarmCalendar.get(Calendar.MINUTE)) + " " +
		        					((alarmCalendar.get(Calendar.HOUR_OF_DAY) < 12) ? "am" : "pm"));
		        		}
		        	}
		        } while (alarms.moveToNext());
		        
		        // Set only when the cursor had rows; the collapsed text stays the string given to
		        // setContentText earlier, while the expanded view shows the weather lines too.
		        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
		        style.bigText(notificationText);
		        builder.setStyle(style);
	        }
	        alarms.close();

	        // Closed only after both cursors are closed, since they read from it.
	        database.close();
	        
			Intent alarmIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front instead of
			// stacking a new one.
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes it on
			// each post.
			PendingIntent alarmPendingIntent = PendingIntent.getActivity(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(alarmPendingIntent);
			
			Notification alarmNotice = builder.build();
			
			// Assignment, not OR, leaves FLAG_ONGOING_EVENT as the only flag, so the notice stays
			// until cancelled by id.
			alarmNotice.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(notificationId, alarmNotice);
		} else if (action == actionActive) {		
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				        	    .setSmallIcon(R.drawable.notificationicon)
				        	    .setTicker(context.getResources().getString(R.string.alarmactive))
				        	    .setContentText(context.getResources().getString(R.string.taptoreturn));
			if (activeAlarmDesc != null) {
				builder.setContentTitle(activeAlarmDesc);
			} else {
				builder.setContentTitle(context.getResources().getString(R.string.app_name));
			}
	        
			Intent alarmIntent = new Intent(context, AlarmActivity.class);
			// NEW_TASK lets AlarmActivity start from a context that is not an activity.
			alarmIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The extras are copied into the intent so AlarmActivity is reopened with the same
			// alarm data; the alarm id as request code keeps each alarm's notice to its own extras.
			alarmIntent.putExtras(activeAlarmExtras);
			PendingIntent activeAlarmIntent = PendingIntent.getActivity(context, alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(activeAlarmIntent);
			
			Notification activeAlarmNotice = builder.build();
			
			activeAlarmNotice.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationManager activeNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posted under the alarm id, so each active alarm has its own notice, removed by
			// actionCancel or actionDismiss with the same id.
			activeNotificationManager.notify(alarmId, activeAlarmNotice);
		} else if (action == actionSnooze) {
	        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
	        								.setSmallIcon(R.drawable.notificationicon)
	        								.setTicker(context.getResources().getString(R.string.alarmsnoozed))
	        								.setContentText(context.getResources().getString(R.string.alarmsnoozedtaptodismiss));
			if (activeAlarmDesc != null) {
				builder.setContentTitle(activeAlarmDesc);
			} else {
				builder.setContentTitle(context.getResources().getString(R.string.app_name));
			}
	        
			// Tapping the snoozed notice sends the cancelSnooze broadcast for this alarm id rather
			// than opening an activity; the alarm id as request code keeps each alarm's notice to its id.
			Intent alarmIntent = new Intent("com.elvadex.smartalarm.cancelSnooze");
			alarmIntent.putExtra("alarmId", alarmId);
			alarmIntent.putExtra("alarmAction", "cancelSnooze");
			// With flags 0, a matching PendingIntent that already exists is returned as it is,
			// keeping the extras it was made with.
			PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, alarmId, alarmIntent, 0);
			builder.setContentIntent(snoozePendingIntent);
			
			Notification snoozeAlarmNotice = builder.build();
			
			snoozeAlarmNotice.flags = Notification.FLAG_ONGOING_EVENT;
			NotificationManager snoozeNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			snoozeNotificationManager.notify(alarmId, snoozeAlarmNotice);
		}
	}
	
	
	/**
	 * The id is notificationId for the next-alarm notice and the alarm id for active or snoozed
	 * notices.
	 */
	private void cancelNotification(Context context, int notifId) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifId);
	}
	
	
	/**
	 * Passes -1, null and null; the actionAlarm path ignores them because postNotification is
	 * given 0 and null and reads the real values from the database.
	 */
	public void refreshAlarm(Context context, int action) {
		handleAction(context, action, -1, null, null);
	}
	
	
	public void handleAction(Context context, int action, int alarmId, String activeAlarmDesc, Bundle activeAlarmExtras) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (action == actionAlarm) {
			// Notices are on unless showNotification has been stored as false.
			if (!preferences.getBoolean("showNotification", true)) {
				cancelNotification(context, notificationId);
			} else {
				database = new AlarmDatabase(context);
				database.open();
				
				// The count is read before postNotification opens its own database, and this
				// database is closed once postNotification returns.
				if (database.getActiveAlarmCount() > 0) {
					postNotification(context, action, 0, null, 0, null);
				} else {
					cancelNotification(context, notificationId);
				}
				
				database.close();
			}
		} else if (action == actionActive) {
			postNotification(context, action, alarmId, activeAlarmDesc, 0, activeAlarmExtras);
		} else if (action == actionSnooze) {
			// No extras are passed, because the snooze notice sends a broadcast rather than
			// reopening AlarmActivity.
			postNotification(context, action, alarmId, activeAlarmDesc, 0, null);
		} else if (action == actionCancel) {
			cancelNotification(context, alarmId);
		} else if (action == actionDismiss) {
			SharedPreferences.Editor sharedPreferencesEditor = preferences.edit();
			sharedPreferencesEditor.putBoolean("alarmSnoozed", false);
			// commit writes synchronously, so the flag is stored before the notice is cancelled
			// and refreshed.
			sharedPreferencesEditor.commit();
			
			cancelNotification(context, alarmId);
			
			// Re-runs the actionAlarm path so the next-alarm notice matches the alarms still
			// active.
			refreshAlarm(context, actionAlarm);
		}
	}

}
