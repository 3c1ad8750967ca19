/*
 * Shows a full-screen alarm popup over the lock screen with the current time, and with the
 * description and weather read from the intent extras. It starts AlarmService to ring and arms a
 * timeout. The stopped flag, set by stopAlarm, stops the back, pause and stop handlers from
 * posting the "alarm active" notification, and onCreate and onResume cancel that notification.
 * snooze books a later "ring" broadcast. rescheduleAlarms moves today's weekly rows of the alarm
 * ahead by a week and books its "check" broadcast five minutes before the stored time.
 */
package com.elvadex.smartalarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;

public class AlarmActivity extends Activity {

	/**
	 * Stays -1 when the intent has no extras; rescheduleAlarms does no database work for a
	 * negative id.
	 */
	private int alarmId=-1;
	private String alarmDescription=null;
	private String weather=null;
	private String weatherIcon=null;
	private String weatherTempF=null;
	private String weatherTempC=null;
	/**
	 * When false, snooze does nothing: it sets no broadcast, notification or preference.
	 */
	boolean canSnooze = true;

	/**
	 * Set only by stopAlarm; it marks the alarm as answered so that leaving the screen posts no
	 * notification.
	 */
	private boolean stopped = false;
	private Bundle extras;
	SharedPreferences prefs;
	/** Ends an unanswered alarm after alarmDuration; cancelled once the alarm is answered. */
	private Timer timeout;


	private void startAlarmService() {
		Intent i=new Intent(this,AlarmService.class);
		startService(i);
	}

	/**
	 * Cancelling the timer keeps AlarmTimeoutTask from firing after the alarm is answered.
	 * Stopping AlarmService leads to its onDestroy, which stops the ringtone and vibration.
	 */
	final void stopAlarm() {
		WakeLockManager.releaseLocks();
		getWindow().clearFlags(LayoutParams.FLAG_TURN_SCREEN_ON |
				LayoutParams.FLAG_DISMISS_KEYGUARD |
				LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				LayoutParams.FLAG_FULLSCREEN |
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		stopService(new Intent(this,AlarmService.class));
		if (timeout != null)
			timeout.cancel();
		stopped = true;
	}

	/**
	 * Posts the "alarm active" notification when the screen is left while the alarm still rings,
	 * so an unanswered alarm can be returned to after back, pause or stop.
	 */
	private void notifyAlarmActive() {
		if (!stopped) {
			notifier.handleAction(this,AlarmNotifier.actionActive, alarmId, alarmDescription,extras);
		}
	}

	AlarmNotifier notifier;

	final void snooze() {
		if(canSnooze){
			Log.d("Alarm Activity", "Setting snooze...");
			Calendar snoozeTime=Calendar.getInstance();
			// The snooze length is read in milliseconds from a string preference; the default
			// 300000 puts the ring five minutes from now.
			snoozeTime.add(Calendar.MILLISECOND, Integer.parseInt(prefs.getString("snoozeDuration", "300000")));
			Intent alarm=new Intent(getApplicationContext(),BroadcastReceiver.class);
			alarm.putExtra("alarmId",alarmId);
			alarm.putExtra("alarmAction", "ring");
			// Request code -id gives each alarm its own snooze, apart from its check and ring
			// (192837 and 192838 + 2 * id); a new snooze of the same alarm replaces its earlier one.
			PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), -alarmId, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, snoozeTime.getTimeInMillis(), sender);
			notifier.handleAction(this,AlarmNotifier.actionSnooze,alarmId, alarmDescription,null);
			// Records a pending snooze; rescheduleAlarms sets this back to false.
			prefs.edit().putBoolean("alarmSnoozed", true).commit();
		}
	}
	
	final void rescheduleAlarms() {
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		Log.d("Alarm Activity", "Setting new alarms for: " + alarmId);
		Calendar c = Calendar.getInstance();
		int day;
		prefs.edit().putBoolean("alarmSnoozed", false).commit();
		if(alarmId >= 0){
			Cursor cursor = db.getAlarmsSortedByDay(alarmId);
			if(cursor.moveToFirst()){
				do{
					day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
					// Maps the stored day (0 to 6, with 6 as the last) onto Calendar's weekday
					// numbers: 0 becomes 2 (MONDAY) and 6 becomes 1 (SUNDAY).
					if (day == 6)
						day = 1;
					else
						day += 2;
					// A row with day -1 marks the alarm inactive and is not moved; continue goes
					// on to moveToNext, so the loop still advances.
					if(cursor.getInt(cursor.getColumnIndexOrThrow("day"))== -1){
						//Set current alarm to inactive
						db.setAlarmActive(alarmId, 0);
						continue;
					}
					// Only rows whose mapped weekday equals the weekday held in c are moved. For
					// example, a Monday row stored for Monday 07:00 becomes the following Monday
					// at 07:00, with the seconds set to zero.
					if (c.get(Calendar.DAY_OF_WEEK) == day){
						c.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
						c.add(Calendar.DAY_OF_YEAR, 7);
						c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("hour"))));
						c.set(Calendar.MINUTE, Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("minute"))));
						c.set(Calendar.SECOND, 0);
						db.updateAlarmTime(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), c.getTimeInMillis());
					}
				}while (cursor.moveToNext());
			}
			cursor.close();
			Intent alarm=new Intent(getBaseContext(),BroadcastReceiver.class);
			alarm.putExtra("alarmId",alarmId);
			alarm.putExtra("alarmAction", "check");
			// The alarm's own "check" PendingIntent, as BroadcastReceiver.scheduleAlarm sets it
			PendingIntent sender = PendingIntent.getBroadcast(this, 192837 + 2 * alarmId, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager am = (AlarmManager)this.getSystemService(Activity.ALARM_SERVICE);
			Cursor cursor2 = db.getAlarmById(alarmId);
			// The cursor is read without moveToFirst, so this relies on getAlarmById returning
			// it already positioned on a row.
			long time = cursor2.getLong(cursor2.getColumnIndex("time"));
			cursor2.close();
			// The check fires five minutes ahead of the stored time, so an alarm at 07:00 books
			// its check for 06:55.
			long check = 300000;
			am.set(AlarmManager.RTC_WAKEUP, time-check, sender);
			Log.d("com.elvadex.smartalarm","activating: "+ alarmId+" "+(time-check));
			notifier.refreshAlarm(this,AlarmNotifier.actionAlarm);
		}
		db.close();
	}

	@Override
	public void onAttachedToWindow() {

		// Adds the screen-on and lock-screen flags again once the window is attached; stopAlarm
		// clears them when the alarm is answered.
		this.getWindow().addFlags(	LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		notifyAlarmActive();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);		

		this.getWindow().addFlags(	LayoutParams.FLAG_FULLSCREEN
				| LayoutParams.FLAG_KEEP_SCREEN_ON
				| LayoutParams.FLAG_DISMISS_KEYGUARD
				| LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| LayoutParams.FLAG_TURN_SCREEN_ON);
		setContentView(R.layout.alarm_popup);

		Log.d("Alarm", "creating");

		notifier = new AlarmNotifier();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// If reading the extras fails, the alarm is stopped at once, but the popup is still filled
		// with the defaults.
		try{			
			extras = getIntent().getExtras();
			if (extras != null) {
				alarmId=extras.getInt("alarmId");
				alarmDescription=extras.getString("alarmDescription");
				weather=extras.getString("weather");
				weatherIcon=extras.getString("weatherIcon");
				weatherTempF=extras.getString("weatherTempF");
				weatherTempC=extras.getString("weatherTempC");						
			}	
		}catch(Exception e){
			Log.d("Alarm Activity", "Alarm error");
			stopAlarm();
			e.printStackTrace();
		}
		//Current Time
		Calendar cal = Calendar.getInstance();
		TextView view_alarm_time = (TextView)findViewById(R.id.popupAlarmTime);        	
		// Twenty-four-hour display is the default. Minutes are zero-padded, so 7:05 shows as
		// "7:05" and the hour has no leading zero.
		if(prefs.getBoolean("24HoursView", true)){
			view_alarm_time.setText(cal.get(Calendar.HOUR_OF_DAY)+":"+String.format("%02d",cal.get(Calendar.MINUTE)));
		} else {
			// Twelve-hour format: hours above 12 drop by 12, so 13:05 shows "1:05 pm"; hour 0
			// shows as "12:05 am".
			view_alarm_time.setText(
					((cal.get(Calendar.HOUR)==0)?12:cal.get(Calendar.HOUR))+
					":"+String.format("%02d",cal.get(Calendar.MINUTE))+" "+((cal.get(Calendar.HOUR_OF_DAY)>=12)?"pm":"am"));
		}

		//Alarm Description
		TextView view_alarm_description = (TextView)findViewById(R.id.popupAlarmDescription);
		// With no description the layout's own text stays.
		if (alarmDescription!=null)
			view_alarm_description.setText(alarmDescription);

		//Weather Icon
		ImageView image_wicon = (ImageView)findViewById(R.id.popupWeatherIcon);
		// The drawable name is the icon name plus "big", so a missing icon looks up "otherbig".
		if (weatherIcon==null) weatherIcon = "other";
		image_wicon.setImageResource(getResources().getIdentifier(weatherIcon + "big", "drawable", getPackageName()));

		//Temperature
		TextView view_wtemp = (TextView)findViewById(R.id.popupWeatherTemperature);

		// Celsius is the default unit; a missing value shows a question mark with the unit symbol.
		if (prefs.getBoolean("displayTempUnitF", false)) {
			if (weatherTempF != null) {
				view_wtemp.setText(weatherTempF);
			} else view_wtemp.setText("? °F");
		} else {
			if (weatherTempC != null) {
				view_wtemp.setText(weatherTempC);
			} else view_wtemp.setText("? °C");
		}

		//Weather Description
		TextView view_wdesc = (TextView)findViewById(R.id.popupWeatherDescription);
		if (weather !=null)
			view_wdesc.setText(weather.substring(0, 1).toUpperCase() + weather.substring(1));
		else
			view_wdesc.setText(R.string.weatherUnknown);
		
		//Buttons
		Button butSnooze = (Button)findViewById(R.id.buttonSnooze);
		Button butDismiss = (Button)findViewById(R.id.buttonDismiss);
		// Both listeners receive this activity.
		butDismiss.setOnClickListener(new DismissAlarmListener(this));
		butSnooze.setOnClickListener(new SnoozeAlarmListener(this));		
		// Clears any notification already posted for this alarm, since the popup now shows it.
		notifier.handleAction(this,AlarmNotifier.actionCancel,alarmId,null,null);
		startAlarmService();
		//Stops the service after some time if the user does not interact with the application
		if(Integer.parseInt(prefs.getString("alarmDuration", "300000"))>0){
			timeout = new Timer();
			timeout.schedule(new AlarmTimeoutTask(this), Integer.parseInt(prefs.getString("alarmDuration", "300000")));
		}
	}

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touch events on the popup unconsumed.
		return false;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the wake locks even when the activity ends without stopAlarm.
		WakeLockManager.releaseLocks();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen while the alarm rings posts the "alarm active" notification; onResume
		// cancels it again.
		notifyAlarmActive();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Coming back to the popup removes the notification that onPause or onStop posted.
		notifier.handleAction(this, AlarmNotifier.actionCancel,alarmId,null,null);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	public void onStop() {
		super.onStop();
		notifyAlarmActive();
	}

}
