package com.elvadex.smartalarm;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives three kinds of broadcast: boot, which re-arms a check for every active alarm; "check",
 * which fetches the weather five minutes before an alarm; and "ring", which opens the alarm
 * screen. "cancelSnooze" moves repeating alarms on by a week.
 */
@SuppressLint("DefaultLocale")
public class BroadcastReceiver extends android.content.BroadcastReceiver implements Handler.Callback {
	/**
	 * Set on every onReceive; the helper methods read it, so none of them may run before
	 * onReceive.
	 */
	Context context;
	SharedPreferences prefs;
	/**
	 * Taken from the intent extras in onReceive and read later by scheduleRingAlarm, even when
	 * that runs on the weather thread.
	 */
	private int alarmId;	
	private LocationManager locationManager; 
	private LocationListener locationListener;
	/**
	 * Runs a check's lookups (location fix, geocoder, weather request) on a thread of their own, so
	 * that none blocks the main thread; the thread ends once the ring is set.
	 */
	Handler weatherHandler;
	/** Messages of the weather thread */
	private static final int lookUpChosenLocation = 0, noLocationFix = 1;

	
	//Associo un nome ad ogni codice icona 
	private String storeWeatherIcon(int id) {
		
		// Stays null for codes outside the listed ranges (for example 400–499 or above 804); null
		// is then stored and passed on as "no weather".
		String weatherIcon = null;			
		if(id >= 200 && id <= 299) 
			weatherIcon = "stormy";
		else if (id >= 300 && id <= 399) 
			weatherIcon = "rainy";
		else if (id >= 500 && id <= 599) 
			weatherIcon = "rainy";
		else if (id >= 600 && id <= 699) 
			weatherIcon = "snowy";
		else if (id >= 700 && id <= 799) 
			weatherIcon = "foggy";
		else if (id >= 800 && id <= 802) 
			weatherIcon = "clear";
		else if (id >= 803 && id <= 804) 
			weatherIcon = "cloudy";		        

		// The "lastWeatherIcon" written here is overwritten later by decodeWeatherIcon when the
		// decoded name is not null.
		prefs.edit().putString("lastWeatherIcon", weatherIcon).putInt("lastWeatherId", id).commit();
		return weatherIcon;        
	}

	/*Analisi e memorizzazione della risposta JSON*/
	private String parseWeatherResponse(String provider, JSONObject response)	{
		JSONArray list= null;
		JSONArray weatherInfo = null;
		JSONObject main;
		JSONObject observation;
		// Starts empty, so a JSONException returns "", which decodeWeatherIcon treats as an
		// unknown weather and maps to null.
		String weatherIconName = "";
		try	{	
			// Weather Underground already sends an icon name, so it is passed on as is; Open
			// Weather sends a numeric code, which storeWeatherIcon maps to a name.
			if(provider.equals("wUnderground"))	{	//Risposta di WUnderground
				observation = response.getJSONObject("current_observation");				
				weatherIconName = observation.getString("icon"); //weatherIconName e'il nome dell'icona assegnato al codice meteo
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("lastWeatherTempF", observation.get("temp_f") + " \u00b0F");
				editor.putString("lastWeatherTempC",observation.get("temp_c") + " \u00b0C");	
				// Assumes "weather" is a JSON string; any other type throws ClassCastException,
				// which JSONException does not catch.
				editor.putString("lastWeather", (String)observation.get("weather"));
				editor.commit();

			}
			else	{ //Risposta Open Weather		
				
				list = response.getJSONArray("list");					
				weatherInfo= list.getJSONObject(0).getJSONArray("weather");	//Weather e' un array JSON					
				weatherIconName = storeWeatherIcon(weatherInfo.getJSONObject(0).getInt("id"));		  	                	
				
				//Temperatura
				main = list.getJSONObject(0).getJSONObject("main");					
				SharedPreferences.Editor editor = prefs.edit();				
				double temperaturaKelvin = main.getDouble("temp");
				// Kelvin to Fahrenheit: 1.8 * 293.15 - 459.67 = 68.00. Some locales format the
				// decimal mark as a comma, so commas are replaced with dots.
				String tempF = String.format("%.2f", ((1.8) * temperaturaKelvin - 459.67)).replace(",", ".");
				// Example: 293.15 K gives "20.00".
				String tempC = String.format("%.2f", temperaturaKelvin - 273.15).replace(",", ".");
				editor.putString("lastWeatherTempF", tempF + " \u00b0F");
				editor.putString("lastWeatherTempC",tempC+ " \u00b0C");	
				editor.putString("lastWeather", weatherInfo.getJSONObject(0).getString("description")); //Descrizione meteo				
				editor.commit();				  
			}			  		                 		                
		} catch (JSONException e) 		{	e.printStackTrace(); }

		return weatherIconName;		
	}
	
	//Prendo le coordinate dalla rete
	private void requestNetworkLocation() {		
		//Cerco di connettermi alla rete per ottenere la posizione
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The listener calls back on the weather thread with the first fix, and fetchWeather then
		// removes the updates. With 0 ms and 0 m as limits, the first update comes as soon as the
		// network gives one.
		locationListener = new LocationUpdateListener(this);
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0,
				0, 
				locationListener, weatherHandler.getLooper());
		// With no fix within a minute the check goes on without one, so the ring is still set
		weatherHandler.sendEmptyMessageDelayed(noLocationFix, 60000);
	}

	/**
	 * Runs on the weather thread: looks the chosen location up, or stops waiting for a fix that did
	 * not come in time and sets the ring with no weather.
	 */
	@Override
	public boolean handleMessage(Message message) {
		if (message.what == lookUpChosenLocation) {
			geocodeChosenLocation();
		} else {
			locationManager.removeUpdates(locationListener);
			decodeWeatherIcon(null);
		}
		return true;
	}
	

	//Schedulo un allarme per la prossima sveglia prevista da un allarme
	void scheduleAlarm(int alarmid, int active) {					
		Intent checkAlarmIntent = new Intent(context, BroadcastReceiver.class);
		checkAlarmIntent.putExtra("alarmId", alarmid);
		checkAlarmIntent.putExtra("alarmAction", "check");
		// Request code 192837 + 2 * id gives each alarm its own "check" PendingIntent, so arming or
		// cancelling one alarm leaves the others' checks pending.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 192837 + 2 * alarmid, checkAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if(active == 1)	{
			AlarmDatabase mAlarmDb = new AlarmDatabase(context);
			mAlarmDb.open();
			Cursor cursor = mAlarmDb.getAlarmById(alarmid);
			// The cursor is read without moveToFirst, so this depends on getAlarmById returning
			// a cursor already positioned on a row.
			long alarmTime = cursor.getLong(cursor.getColumnIndex("time"));
			cursor.close();
			mAlarmDb.close();
			//Programmo un allarme 5 minuti prima della sveglia
			alarmTime = alarmTime -  300000; 
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime , pendingIntent);
			Log.d("com.elvadex.smartalarm", "activating: " + alarmid + " " + alarmTime);
		}
		else	{
			Log.d("com.elvadex.smartalarm", "stopping: " + alarmid);
			alarmManager.cancel(pendingIntent);
		}	
	}
		
	//Chiamata per eseguire la richiesta al db via internet 
	void fetchWeather(Location location) 
	{		
		//Cancello l'update dei locationListener
		if (locationManager != null) 		
			locationManager.removeUpdates(locationListener);
		
		// The default "openWeather" must match the default used in PreferencesActivity.
		String weatherProvider = prefs.getString("weatherProvider", "openWeather");
		String url = "";

		//Creo la stringa con il provider prescelto
		if(weatherProvider.equals( "wUnderground"))	{
			url = "http://api.wunderground.com/api/YOUR_WUNDERGROUND_API_KEY/conditions/conditions/q/"
					+ Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude())+ ".json";
		}
		else	{
			url = "http://api.openweathermap.org/data/2.1/find/city?lat=" + 
					Double.toString(location.getLatitude()) + "&lon=" + Double.toString(location.getLongitude()) + "&cnt=1" + "&APPID=YOUR_OPENWEATHERMAP_APP_ID";
			// Traduco le informazioni meteo per usare la lingua locale
			if(Locale.getDefault().getLanguage().equals("it"))
				url += "&lang=it";
		}
		// A "weatherServer" base URL, when set, takes the place of the provider's scheme and host
		String weatherServer = prefs.getString("weatherServer", null);
		if (weatherServer != null)
			url = url.replaceFirst("^http://[^/]+", weatherServer);

		try 
		{
			//Eseguo il task di richiesta web al pool delle stringhe url
			JsonHttpTask task = new JsonHttpTask();
			// get() blocks this thread, the weather thread, until the HTTP task ends.
			JSONObject response = task.execute(url ).get();			
			String weatherIcon = "";				
			if(response != null)	{
				weatherIcon = parseWeatherResponse(weatherProvider, response);
				decodeWeatherIcon(weatherIcon);
			}
			else
				decodeWeatherIcon(null);				
		} catch (InterruptedException e) 		{
			e.printStackTrace();
			// Every failure path still calls decodeWeatherIcon(null), so the ring alarm is always
			// scheduled, just without a weather match.
			decodeWeatherIcon(null);
		} catch (ExecutionException e) 		{
			e.printStackTrace();
			decodeWeatherIcon(null);
		}
	}

	//Traduce le risposte sul meteo nei ns termini
	private void decodeWeatherIcon(String weatherIconName)	{	//Uso un nome di icona che ho assegnato	al codice meteo
		// Maps names from both providers, and from storeWeatherIcon, onto the six names stored
		// with alarms; any other name gives null.
		String weatherIcon = null;
		Log.d("Receiver", "Decoding: " + weatherIconName);		
		if(weatherIconName != null)
		{
			if (weatherIconName.equals("clear") || weatherIconName.equals("sunny") || weatherIconName.equals("mostlysunny") || weatherIconName.equals("partlycloudy"))				
				weatherIcon = "clear";
			else if (weatherIconName.equals("cloudy") || weatherIconName.equals("mostlycloudy") || weatherIconName.equals("partlysunny"))
				weatherIcon = "cloudy";
			else if (weatherIconName.equals("fog") || weatherIconName.equals("foggy"))
				weatherIcon = "foggy";
			else if (weatherIconName.equals("rain") || weatherIconName.equals("lightrain") || weatherIconName.equals("rainy"))          
				weatherIcon = "rainy";
			else if (weatherIconName.equals("snow") || weatherIconName.equals("snowy"))
				weatherIcon = "snowy";
			else if (weatherIconName.equals("tstorms") || weatherIconName.equals("stormy"))
				weatherIcon =  "stormy";
		}		
		Log.d("Receiver", "Decoded: " + weatherIcon);		
		Calendar now = Calendar.getInstance();
		SharedPreferences.Editor editor = prefs.edit();
		if(weatherIcon != null)
			editor.putString("lastWeatherIcon", weatherIcon);
		editor.putLong("lastWeatherTime", now.getTimeInMillis());
		editor.commit();

		// Every weather path ends here, and this is where the wake lock is released.
		scheduleRingAlarm(weatherIcon);
	}
	
	private void geocodeChosenLocation()	{
		String chosenLocation = prefs.getString("chooseALocation", null);
		if(chosenLocation != null)
		{
			try 
			{				
				// Runs a network lookup on the weather thread and returns at most one result.
				List<Address> foundAddresses = new Geocoder(context).getFromLocationName(chosenLocation, 1);

				if(foundAddresses.size() > 0) 
				{
					// Use the address as needed
					double foundLatitude = foundAddresses.get(0).getLatitude();
					double foundLongitude = foundAddresses.get(0).getLongitude();
					Location loc = new Location("network"); 
					loc.setLatitude(foundLatitude);
					loc.setLongitude(foundLongitude);
					fetchWeather(loc);
				} 
				else 
					decodeWeatherIcon(null);
			} catch (IOException e) 
			{
				e.printStackTrace();
				decodeWeatherIcon(null);
			}
		}
		else
			decodeWeatherIcon(null);

	}

	/**
	 * Looks up the alarm row for alarmId that matches this weather and, if it is active, sets the
	 * ring broadcast for it.
	 */
	private void scheduleRingAlarm(String weatherIcon)	{
		//Rimetto in allarme la sveglia
		AlarmDatabase mAlarmDb = new AlarmDatabase(context);
		mAlarmDb.open();
		//Cerco l'allarme con alarmId e tipo di meteo adeguato

		Cursor cursor = mAlarmDb.getAlarmByIdAndWeather(alarmId, weatherIcon);

		if(cursor.moveToFirst())
		{
			if(cursor.getInt(cursor
					.getColumnIndexOrThrow("active")) == 1)
			{
				long alarmTime = cursor.getLong(cursor
						.getColumnIndexOrThrow("time"));	
				Calendar now = Calendar.getInstance();
				now.setTimeInMillis(alarmTime);
				Log.d("Receiver", "Next alarm: " + now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE));				

				Intent alarmIntent = new Intent(context, BroadcastReceiver.class);
				alarmIntent.putExtra("alarmId", alarmId);
				alarmIntent.putExtra("alarmAction", "ring");

				// Request code 192838 + 2 * id gives each alarm its own ring PendingIntent, apart from
				// its check (192837 + 2 * id) and from its snooze (-id).
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 192838 + 2 * alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

				alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);				
			}			
		}
		cursor.close();
		mAlarmDb.close();
		// Releases the lock taken in onReceive; the location path reaches here only after the
		// fix, or its wait, ends.
		WakeLockManager.releaseLocks();
		// The check is over: its weather thread ends, and a pending noLocationFix with it.
		if (weatherHandler != null)
			weatherHandler.getLooper().quit();
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		this.context = context;
		// Set to false by a one-shot alarm (day -1), so no new check is scheduled for it.
		boolean reschedule = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);

		AlarmDatabase mAlarmDb = new AlarmDatabase(this.context);	
		mAlarmDb.open();


		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))	{   	            
			Log.d("Receiver", "Boot received");		
			WakeLockManager.acquireLocks(context, 1);

			Cursor cursorIds = mAlarmDb.getActiveAlarmIds();
			if(cursorIds.moveToFirst())
			{
				do{
					scheduleAlarm(cursorIds.getInt(cursorIds.getColumnIndexOrThrow("alarmid")), 1);
				}while(cursorIds.moveToNext());
			}
			cursorIds.close();
			mAlarmDb.close();
			WakeLockManager.releaseLocks();
		}
		else
		{
			try 	{

				WakeLockManager.acquireLocks(context, 1);

				Bundle extras = intent.getExtras();
				// getExtras may return null; the NullPointerException is caught by the general
				// catch below.
				alarmId = extras.containsKey("alarmId") ? extras.getInt("alarmId") : 0;
				String action = extras.containsKey("alarmAction") ? extras.getString("alarmAction") : "";
				if(action.equals("cancelSnooze"))	{
					Log.d("Receiver", "Canceling snooze");
					//Rendo il pendingIntent per il ring alarm							
					Intent alarmIntent = new Intent(context, BroadcastReceiver.class);
					alarmIntent.putExtra("alarmId", alarmId);
					alarmIntent.putExtra("alarmAction", "ring");
					// Request code -id is this alarm's snooze (AlarmActivity.snooze), so this cancels
					// its pending snooze, not its own ring (192838 + 2 * id) nor another alarm's snooze.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(context, -alarmId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					pendingIntent.cancel();					
					//Setto lo stato snoozed a false 
					prefs.edit().putBoolean("alarmSnoozed", false).commit();
					Log.d("Receiver", "Setting new alarms for: " + alarmId);					
					//Applico i cambiamenti di giorno  e schedulo il check
					Calendar today = Calendar.getInstance();

					if(alarmId >= 0)
					{
						Cursor cursor = mAlarmDb.getAlarmsSortedByDay(alarmId);
						if(cursor.moveToFirst())
						{

							do
							{		
								int alarmDay = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
								// Stored days run Monday=0 … Sunday=6; Calendar uses Sunday=1 …
								// Saturday=7. Examples: 0→2 (Monday), 6→1 (Sunday).
								if(alarmDay == 6)
									alarmDay = 1;
								else 
									alarmDay += 2;

								// Reads the raw stored day, before the conversion above.
								int day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));

								if(day == -1)	{ //alarm is not repeating, update active to 0
									mAlarmDb.setAlarmActive(alarmId, 0);
									reschedule = false;
								}
								else if(today.get(Calendar.DAY_OF_WEEK) == alarmDay)	{
									// The next time is the previous one plus 7 days, with the time
									// of day reset from the stored hour and minute strings.
									today.setTimeInMillis(cursor.getLong(cursor.getColumnIndexOrThrow("time")));
									today.add(Calendar.DAY_OF_YEAR, 7);									
									today.set(Calendar.HOUR_OF_DAY, Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("hour"))));
									today.set(Calendar.MINUTE, Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("minute"))));	
									today.set(Calendar.SECOND, 0);		
									mAlarmDb.updateAlarmTime(cursor.getLong(cursor.getColumnIndexOrThrow("_id")), today.getTimeInMillis());									
								}
							}while(cursor.moveToNext());					
						}
						cursor.close();
					}
					if(reschedule)	{
						Intent checkAlarmIntent = new Intent(this.context, BroadcastReceiver.class);
						checkAlarmIntent.putExtra("alarmId", alarmId);
						checkAlarmIntent.putExtra("alarmAction", "check");

						PendingIntent checkAlarmPendingIntent = PendingIntent.getBroadcast(this.context, 192837 + 2 * alarmId, checkAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						AlarmManager alarmManager = (AlarmManager)this.context.getSystemService(Context.ALARM_SERVICE);
						Cursor cursor = mAlarmDb.getAlarmById(alarmId);
						long alarmTime = cursor.getLong(cursor.getColumnIndex("time"));
						cursor.close();
						// The database is closed here and then again at the end of onReceive.
						mAlarmDb.close();
						//Programmo un allarme 5 minuti prima della sveglia
						alarmTime -= 300000; 
						alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, checkAlarmPendingIntent);	
						Log.d("com.elvadex.smartalarm", "activating: " + alarmId + " " + alarmTime);
					}
					AlarmNotifier mNotifier = new AlarmNotifier();				
					mNotifier.handleAction(context, AlarmNotifier.actionDismiss, alarmId, null, null);

					WakeLockManager.releaseLocks();

				}
				else
				{			
					Cursor cursor = mAlarmDb.getAlarmsSortedByDay(alarmId); //Ottengo l'allarme da controllare 
					if(cursor.moveToFirst())
					{
						int active = cursor.getInt(cursor.getColumnIndexOrThrow("active"));
						if(active == 1)
						{
							if(action.equals("check") )	{	//Check dal broadcast, va controllato il meteo						

								//E' gia' stato scaricato meno di 10 minuti fa il meteo ?

								if ((Calendar.getInstance().getTimeInMillis() - prefs.getLong("lastWeatherTime", 0)  < 1000 * 60 * 10) && 
										(prefs.getString("lastWeather", null) != null) && prefs.getString("lastWeatherIcon", null) != null)	{
									Log.d("Receiver", "No need to check weather for alarm: " + alarmId);
									decodeWeatherIcon(prefs.getString("lastWeatherIcon", null));
								}
								else	{
									// Se e' la prima volta che viene chiamato dopo 10 min resetto la lastWeatherIcon
									prefs.edit().putString("lastWeatherIcon", null)
									.putString("lastWeather", null)
									.putString("lastWeatherTempF", null)
									.putString("lastWeatherTempC", null)
									.putInt("lastWeatherId", -1).commit();								
									Log.d("Receiver", "Checking weather for alarm: " + alarmId);

									//Check airplane mode
									if ( Settings.System.getInt( context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON , 0 ) != 0) {
										//Airplane mode is on									
										decodeWeatherIcon(null);		
									} else {
										HandlerThread weatherThread = new HandlerThread("weather");
										weatherThread.start();
										weatherHandler = new Handler(weatherThread.getLooper(), this);
										if (prefs.getBoolean("useMyLocation", true))
											requestNetworkLocation();
										else 
											weatherHandler.sendEmptyMessage(lookUpChosenLocation);
									}	
								}
							}
							else if(action.equals("ring"))        { //Ring dal broadcast, va iniziala l'allarme
								//Per precauzione, prima di ringare 
								WakeLockManager.releaseLocks();
								// A fresh lock of type 2 is taken to ring; it is released by code
								// outside this receiver.
								WakeLockManager.acquireLocks(context, 2);
								Log.d("Receiver", "Ringing alarm: " + alarmId);							        	
								//Passo alla Activity con alarmId, weather, weatherIcon(weatherIcon) e description
								
								Intent activityIntent = new Intent(this.context, AlarmActivity.class);														

								activityIntent.putExtra("alarmId", alarmId);		//Id dell'allarme														
								activityIntent.putExtra("weather", prefs.getString("lastWeather", null));			//Descrizione meteo										
								activityIntent.putExtra("weatherIcon", prefs.getString("lastWeatherIcon", null));	//Icona meteo						
								activityIntent.putExtra("weatherCheck", prefs.getLong("lastWeatherTime", 0l));	//Tempo meteo													
								activityIntent.putExtra("alarmDescription", cursor.getString(cursor.getColumnIndexOrThrow("description")));
								activityIntent.putExtra("weatherTempF", prefs.getString("lastWeatherTempF", null));	//Temperatura
								activityIntent.putExtra("weatherTempC", prefs.getString("lastWeatherTempC", null));	//Temperatura
								// NEW_TASK is required when starting an activity from a receiver
								// context.
								activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//Eseguo l'activity da non Activity
								activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								activityIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
								this.context.startActivity(activityIntent);	
							}
							else
								WakeLockManager.releaseLocks();
						}
						else
							WakeLockManager.releaseLocks();
					}
					cursor.close();
				}
			} catch (Exception ex) {
				Log.d("Receiver", "Receiver error");
				WakeLockManager.releaseLocks();
				ex.printStackTrace();
			}
		}
		// Also runs on the paths that closed the database earlier, so the database is closed more
		// than once.
		mAlarmDb.close();	
	}
}
