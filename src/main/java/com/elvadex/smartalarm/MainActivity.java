package com.elvadex.smartalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.elvadex.smartalarm.billing.IabHelper;
import com.elvadex.smartalarm.billing.Purchase;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * The alarm list: one card per alarm with its time, label, repeat days and an on/off switch; a
 * card flips to the last weather and the alarm's weather times. Also offers the pro purchase.
 */
public class MainActivity extends SherlockActivity {
	/**
	 * Static, and set again in every onCreate; bindAlarmCard inflates cards with it.
	 */
	static LayoutInflater inflater;
	SharedPreferences prefs;
	/**
	 * Card face views; deleteSelectedAlarms reads each one's tag as its alarm id.
	 */
	ArrayList selectedViews = new ArrayList();
	ActionMode actionMode;
	ActionModeCallback actionModeCallback = new ActionModeCallback(this);
	Menu menu;
	android.view.animation.Animation showAnimation;
	android.view.animation.Animation hideAnimation;
	boolean isPro;
	IabHelper billingHelper;
	Activity purchaseActivity = this;
	PurchaseFinishedListener purchaseListener = new PurchaseFinishedListener(this);
	InventoryLoadedListener inventoryListener = new InventoryLoadedListener(this);

	/** Alarm ids in list order, so a card's position maps to its alarm. */
	private final ArrayList<Integer> alarmIds = new ArrayList<Integer>();
	private LinearLayout alarmList;

	/**
	 * Arms the alarm's own check broadcast five minutes before its earliest row (active 1),
	 * or cancels it (active 0), through the receiver's own scheduling.
	 */
	static void scheduleCheck(Context context, int alarmId, int active) {
		// A receiver made here gets no context from a broadcast, so it is given this one before it
		// schedules.
		BroadcastReceiver receiver = new BroadcastReceiver();
		receiver.context = context;
		receiver.scheduleAlarm(alarmId, active);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		inflater = getLayoutInflater();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A card switched off stays dimmed (fillAfter) until it is switched on again
		showAnimation = new AlphaAnimation(0.5f, 1f);
		hideAnimation = new AlphaAnimation(1f, 0.5f);
		showAnimation.setDuration(300);
		hideAnimation.setDuration(300);
		showAnimation.setFillAfter(true);
		hideAnimation.setFillAfter(true);

		alarmList = (LinearLayout) findViewById(R.id.alarmList);
		findViewById(R.id.addAlarm).setOnClickListener(new ButtonClickListener(this));

		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Location comes from the network provider. The prompt is skipped when useMyLocation is
		// off or the user chose not to be asked again.
		if (prefs.getBoolean("useMyLocation", true) && !prefs.getBoolean("dontBother", false)
				&& !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			new AlertDialog.Builder(this).setTitle(R.string.locationOff).setMessage(R.string.locationOffMessage)
					.setPositiveButton(R.string.locationSettings, new OpenLocationSettingsListener(this))
					.setNeutralButton(R.string.chooseALocation, new OpenChooseLocationListener(this))
					.setNegativeButton(R.string.dontAskAgain, new DontBotherDialogListener(this)).show();
		}
		// Shown last, so the welcome is on top of the location dialog
		if (!prefs.contains("firstBoot")) {
			new AlertDialog.Builder(this).setTitle(R.string.welcome).setMessage(R.string.welcomeMessage)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, new FirstBootDialogListener(this)).show();
		}

		billingHelper = new IabHelper();
		billingHelper.startSetup(new SetupFinishedListener(this));
	}

	/** Shown again, the list shows what the editor and the alarm screen changed meanwhile. */
	@Override
	protected void onResume() {
		super.onResume();
		refreshList();
		refreshPro();
		if (ThrottleState.isThrottleExpired())
			billingHelper.queryInventoryAsync(inventoryListener);
	}

	/** Reads the pro state, which a purchase on any screen sets, and hides "Go Pro" once pro. */
	void refreshPro() {
		isPro = ThrottleState.isThrottled();
		// Null until onCreateOptionsMenu runs, and that method applies isPro itself.
		if (menu != null)
			menu.findItem(R.id.action_pro).setVisible(!isPro);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		this.menu = menu;
		if (isPro)
			menu.findItem(R.id.action_pro).setVisible(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				startScreen(PreferencesActivity.class);
				return true;
			case R.id.action_credits:
				startScreen(CreditsActvity.class);
				return true;
			case R.id.action_report_weather:
				new AlertDialog.Builder(this).setTitle(R.string.reportWeather).setMessage(R.string.reportWeatherMessage)
						.setPositiveButton(R.string.sendEmail, new SendWeatherFeedbackListener(this))
						.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this)).show();
				return true;
			case R.id.action_pro:
				new AlertDialog.Builder(this).setTitle(R.string.buyPro).setMessage(R.string.proUnlimitedAlarms)
						.setPositiveButton(R.string.buyProButton, new ProDialogClickListener(this))
						.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this)).show();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	private void startScreen(Class<?> screen) {
		startActivity(new Intent(this, screen));
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** Rebuilds one card per stored alarm, in alarm id order. */
	private void refreshList() {
		// Both are emptied and refilled together, so an index in alarmIds is also the card's child
		// index in alarmList; setAlarmActive relies on this.
		alarmIds.clear();
		alarmList.removeAllViews();
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		Cursor ids = db.getDistinctAlarmIds();
		while (ids.moveToNext()) {
			alarmIds.add(ids.getInt(0));
			alarmList.addView(bindAlarmCard(db, ids.getInt(0), alarmIds.size() - 1));
		}
		ids.close();
		db.close();
	}

	private View bindAlarmCard(AlarmDatabase db, int id, int position) {
		RelativeLayout holder = (RelativeLayout) inflater.inflate(R.layout.alarm_card, alarmList, false);
		View face = holder.findViewById(R.id.RowAlarmInfo);
		String[] dayNames = getResources().getStringArray(R.array.days);
		// There is no null check and no moveToFirst. Every listed id is taken to have rows, and
		// reading starts at the cursor's current row.
		Cursor rows = db.getAlarmsSortedByDay(id);
		// The time, label and state come from the base row (no weather) when there is one
		int base = 0;
		String days = "";
		// -2 matches no stored day (-1 is once), so the first row always adds its day. Rows come
		// sorted by day, so days 0, 0, 2 list dayNames[0] and dayNames[2] once each.
		int lastDay = -2;
		do {
			if (rows.isNull(rows.getColumnIndexOrThrow("weather")))
				base = rows.getPosition();
			int day = rows.getInt(rows.getColumnIndexOrThrow("day"));
			if (day != lastDay)
				days += (days.isEmpty() ? "" : ", ") + (day == -1 ? getString(R.string.once) : dayNames[day]);
			lastDay = day;
		} while (rows.moveToNext());
		// With no null weather row, base stays 0 and the first row gives time, label and state.
		rows.moveToPosition(base);
		boolean active = rows.getInt(rows.getColumnIndexOrThrow("active")) == 1;
		((TextView) holder.findViewById(R.id.alarmTime)).setText(formatTime(prefs,
				Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("hour"))),
				Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("minute")))));
		((TextView) holder.findViewById(R.id.alarmLabel)).setText(rows.getString(rows.getColumnIndexOrThrow("description")));
		((TextView) holder.findViewById(R.id.alarmDays)).setText(days);
		rows.close();

		// Both views carry the alarm id for their listeners.
		face.setTag(id);
		face.setOnLongClickListener(new ItemLongClickListener(this));
		face.setOnClickListener(new SelectionToggleListener(this));
		View text = holder.findViewById(R.id.alarmText);
		text.setTag(id);
		text.setOnClickListener(new EditAlarmClickListener(this));
		Switch onOff = (Switch) holder.findViewById(R.id.alarmSwitch);
		onOff.setChecked(active);
		// The position must stay the card's index in alarmIds.
		onOff.setOnCheckedChangeListener(new AlarmSwitchListener(this, holder, position));
		holder.findViewById(R.id.weatherButton).setOnClickListener(new WeatherCardFlipListener(this, face, position));
		if (!active) {
			// Drawn dimmed from the start, as hideAnimation leaves a card
			android.view.animation.Animation dim = new AlphaAnimation(0.5f, 0.5f);
			dim.setFillAfter(true);
			holder.setAnimation(dim);
		}
		return holder;
	}

	/** "07:05" on the 24 hour clock, else "07:05 am", as the time picker's listener shows it. */
	static String formatTime(SharedPreferences prefs, int hour, int minute) {
		if (prefs.getBoolean("24HoursView", true))
			return String.format("%02d:%02d", hour, minute);
		// Hour 0 shows as "12:05 am", 12 as "12:05 pm" and 13 as "01:05 pm".
		return String.format("%02d:%02d %s", hour % 12 == 0 ? 12 : hour % 12, minute, hour >= 12 ? "pm" : "am");
	}

	/**
	 * Fills a weather card for the alarm at this position: the last weather downloaded and the
	 * alarm's times for each weather. Tapping it flips back to the alarm.
	 */
	View bindWeatherCard(View card, int position) {
		String icon = prefs.getString("lastWeatherIcon", null);
		// Before any weather is downloaded the "other" icon is shown; the drawable's name is the
		// icon name plus "big".
		if (icon == null) icon = "other";
		((ImageView) card.findViewById(R.id.weatherIcon)).setImageResource(
				getResources().getIdentifier(icon + "big", "drawable", getPackageName()));
		String temperature = prefs.getBoolean("displayTempUnitF", false)
				? prefs.getString("lastWeatherTempF", "? \u00b0F") : prefs.getString("lastWeatherTempC", "? \u00b0C");
		((TextView) card.findViewById(R.id.weatherTemperature)).setText(temperature);
		// Only the first letter is upper-cased: "light rain" becomes "Light rain".
		String weather = prefs.getString("lastWeather", null);
		((TextView) card.findViewById(R.id.weatherDescription)).setText(weather != null
				? weather.substring(0, 1).toUpperCase() + weather.substring(1) : getString(R.string.weatherUnknown));

		String times = "";
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		Cursor rows = db.getWeatherForAlarm(alarmIds.get(position));
		// A null cursor leaves the times text empty.
		if (rows != null) {
			do {
				// Each stored weather name must also name a string resource, which getIdentifier
				// looks up.
				String name = rows.getString(rows.getColumnIndexOrThrow("weather"));
				// The row with no weather is the alarm's own time, shown on the front
				if (name != null)
					times += (times.isEmpty() ? "" : "\n")
							+ getString(getResources().getIdentifier(name, "string", getPackageName())) + " - "
							+ formatTime(prefs, Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("hour"))),
									Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("minute"))));
			} while (rows.moveToNext());
			rows.close();
		}
		db.close();
		((TextView) card.findViewById(R.id.weatherTimes)).setText(times);
		card.setOnClickListener(new AlarmCardFlipListener(this, card));
		return card;
	}

	/**
	 * Switches the alarm at this list position on (1) or off (0); switched on, its rows whose time
	 * has passed get their next time as the editor works it out. Re-arms or cancels the check
	 * broadcast.
	 */
	void setAlarmActive(int position, int active) {
		// Read before refreshList, which rebuilds alarmIds in the same order.
		int id = alarmIds.get(position);
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		db.setAlarmActive(id, active);
		if (active == 1) {
			Cursor rows = db.getAlarmsSortedByDay(id);
			do {
				// Only rows whose time has passed get a new time; rows still ahead keep theirs.
				if (rows.getLong(rows.getColumnIndexOrThrow("time")) < System.currentTimeMillis())
					db.updateAlarmTime(rows.getLong(rows.getColumnIndexOrThrow("_id")), NewAlarmActivity.calculateAlarmTime(
							Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("hour"))),
							Integer.parseInt(rows.getString(rows.getColumnIndexOrThrow("minute"))),
							rows.getInt(rows.getColumnIndexOrThrow("day"))));
			} while (rows.moveToNext());
			rows.close();
		}
		db.close();
		scheduleCheck(this, id, active);
		// The list is rebuilt before the animation, so getChildAt(position) is the new card at the
		// same index.
		refreshList();
		// The new card takes over the dimming or restoring that the old one started
		alarmList.getChildAt(position).startAnimation(active == 1 ? showAnimation : hideAnimation);
		// The notifier is refreshed after every change to the alarms.
		new AlarmNotifier().refreshAlarm(this, AlarmNotifier.actionAlarm);
	}

	/** Deletes the alarms of the selected cards and cancels the check broadcast. */
	void deleteSelectedAlarms() {
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		for (Object view : selectedViews) {
			int id = (Integer) ((View) view).getTag();
			db.deleteAlarm(id);
			// 0 cancels this alarm's check broadcast.
			scheduleCheck(this, id, 0);
		}
		db.close();
		refreshList();
		new AlarmNotifier().refreshAlarm(this, AlarmNotifier.actionAlarm);
	}

	/** Opens the editor for a new alarm; a user who is not pro keeps at most two alarms. */
	void onButtonClick() {
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		int count = db.getAlarmCount();
		db.close();
		// Two alarms are the free limit; a third needs pro.
		if (!isPro && count >= 2) {
			new AlertDialog.Builder(this).setTitle(R.string.buyPro).setMessage(R.string.freeAlarmLimit)
					.setPositiveButton(R.string.buyProButton, new BuyProDialogListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpDialogListener(this)).show();
		} else {
			// Whatever the result, onResume rebuilds the list on return.
			startActivityForResult(new Intent(this, NewAlarmActivity.class), 1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	void showMessage(String message) {
		showMessage(message, null, true);
	}

	void showMessage(String message, String title, boolean cancelable) {
		// A null title shows no title.
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	boolean verifyPurchase(Purchase purchase) {
		return verifyPayload(prefs, purchase);
	}

	/** A purchase is genuine when its payload encodes to the copy stored before the flow. */
	static boolean verifyPayload(SharedPreferences prefs, Purchase purchase) {
		String payload = purchase.getDeveloperPayload();
		// A null payload or no stored "pl" gives false. The stored value is compared in encoded
		// form, with key 33.
		return payload != null && encodePayload(payload, 33).equals(prefs.getString("pl", null));
	}

	static String generatePayload() {
		// 130 random bits in base 32 give at most 26 characters (130 / 5).
		return new BigInteger(130, new SecureRandom()).toString(32);
	}

	/** Each character XOR the key, in Base64. */
	static String encodePayload(String payload, int key) {
		char[] chars = payload.toCharArray();
		// Base-32 digits are ASCII, and XOR 33 keeps them below 128, so each is one UTF-8 byte.
		// '0' (48) becomes 17, and 26 characters make 26 bytes and 36 Base64 characters.
		for (int i = 0; i < chars.length; i++)
			chars[i] ^= key;
		return Base64.encodeToString(new String(chars).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
