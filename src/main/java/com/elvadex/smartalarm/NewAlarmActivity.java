package com.elvadex.smartalarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvadex.smartalarm.billing.IabHelper;
import com.elvadex.smartalarm.billing.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;

/**
 * The alarm editor: a base time, a label, the repeat days and one time per weather. Opened with
 * the extra "alarmid" it edits that alarm, else it makes a new one.
 */
public class NewAlarmActivity extends Activity implements View.OnClickListener {
	/**
	 * These ids go to showDialog and removeDialog. Each must be distinct, as onCreateDialog picks
	 * the dialog by id.
	 */
	private static final int DIALOG_TIME = 0;
	private static final int DIALOG_LABEL = 1;
	private static final int DIALOG_DAYS = 2;
	private static final int DIALOG_WEATHERS = 3;
	/** The weather time picker, opened by RepeatChoiceListener. */
	static final int DIALOG_WEATHER_TIME = 4;
	private static final int DIALOG_BUY = 5;
	private static final int DIALOG_CONFIRM = 6;
	/** Weather names as stored with alarm rows, in the order of the weather list. */
	private static final String[] WEATHERS = { "clear", "cloudy", "foggy", "rainy", "snowy", "stormy" };

	SharedPreferences prefs;
	int hour;
	int minute;
	String label;
	TextView timeView;
	TextView labelView;
	LinearLayout rowContainer;
	/** Stored day numbers, 0 Monday .. 6 Sunday; empty for a one-time alarm. */
	ArrayList<Integer> selectedDays = new ArrayList<Integer>();
	/**
	 * One map per weather: "weather" (stored name), "name" (shown name), and "hour" and
	 * "minute" once a time is set for it.
	 */
	ArrayList<HashMap<String, Object>> repeatOptions = new ArrayList<HashMap<String, Object>>();
	HashMap<String, Object> selectedOption;
	boolean timeEnabled = true;
	boolean timeHandled;
	boolean timeChanged;
	boolean isPro;
	IabHelper billingHelper;
	Activity purchaseActivity = this;
	NewAlarmPurchaseFinishedListener purchaseListener = new NewAlarmPurchaseFinishedListener(this);
	NewAlarmInventoryLoadedListener inventoryListener = new NewAlarmInventoryLoadedListener(this);
	/** The edited alarm's id, or -1 for a new alarm. */
	private int alarmId = -1;
	private TextView repeatView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_alarm);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		timeView = (TextView) findViewById(R.id.alarmTime);
		labelView = (TextView) findViewById(R.id.alarmLabel);
		repeatView = (TextView) findViewById(R.id.alarmRepeat);
		rowContainer = (LinearLayout) findViewById(R.id.rowContainer);
		for (String weather : WEATHERS) {
			HashMap<String, Object> option = new HashMap<String, Object>();
			option.put("weather", weather);
			option.put("name", getString(getResources().getIdentifier(weather, "string", getPackageName())));
			repeatOptions.add(option);
		}

		// A new alarm starts at the current time; loadAlarm replaces it when editing.
		Calendar now = Calendar.getInstance();
		hour = now.get(Calendar.HOUR_OF_DAY);
		minute = now.get(Calendar.MINUTE);
		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.containsKey("alarmid")) {
			alarmId = extras.getInt("alarmid");
			loadAlarm();
		}
		// A new alarm has no label yet, so the label text starts empty.
		timeView.setText(MainActivity.formatTime(prefs, hour, minute));
		labelView.setText(label);
		refreshRepeat();

		timeView.setOnClickListener(this);
		labelView.setOnClickListener(this);
		repeatView.setOnClickListener(this);
		findViewById(R.id.buttonAddWeather).setOnClickListener(this);
		findViewById(R.id.buttonSave).setOnClickListener(this);
		TextView hint = (TextView) findViewById(R.id.editorHint);
		// The hint hides itself after 4000 ms, 4 seconds.
		hint.postDelayed(new HideViewRunnable(this, hint), 4000);

		// Read before billing setup starts; the billing listeners can change it later.
		isPro = ThrottleState.isThrottled();
		billingHelper = new IabHelper();
		billingHelper.startSetup(new NewAlarmSetupFinishedListener(this));
	}

	/** Reads the edited alarm's rows: the rows without weather give time, label and days. */
	private void loadAlarm() {
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		Cursor cursor = db.getAlarmsSortedByDay(alarmId);
		if (cursor != null) {
			do {
				int h = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("hour")));
				int m = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("minute")));
				int day = cursor.getInt(cursor.getColumnIndexOrThrow("day"));
				String weather = cursor.getString(cursor.getColumnIndexOrThrow("weather"));
				// A day recurs once per weather row, so duplicates are skipped. Day -1 is never
				// added, so a one-time alarm leaves selectedDays empty.
				if (day >= 0 && !selectedDays.contains(day))
					selectedDays.add(day);
				if (weather == null) {
					hour = h;
					minute = m;
					label = cursor.getString(cursor.getColumnIndexOrThrow("description"));
				} else {
					HashMap<String, Object> option = repeatOptions.get(Arrays.asList(WEATHERS).indexOf(weather));
					// A weather has one row per day, all at the same time; the first one read sets
					// it.
					if (!option.containsKey("hour")) {
						saveRepeatTime(this, h, m, option);
						saveSingleTime(this, h, m, option);
					}
				}
			} while (cursor.moveToNext());
			cursor.close();
		}
		db.close();
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onClick(View view) {
		int id = view.getId();
		// The last branches serve the save button: an edited alarm asks for confirmation first, as
		// save() replaces its rows.
		if (id == R.id.alarmTime)
			openDialog(DIALOG_TIME);
		else if (id == R.id.alarmLabel)
			openDialog(DIALOG_LABEL);
		else if (id == R.id.alarmRepeat)
			openDialog(DIALOG_DAYS);
		else if (id == R.id.buttonAddWeather && !isPro && weatherTimeCount() > 0)
			// One weather time is free; more need pro
			showDialog(DIALOG_BUY);
		else if (id == R.id.buttonAddWeather) {
			// RepeatChoiceListener shows the weather time picker next: it is built afresh for the
			// chosen weather
			removeDialog(DIALOG_WEATHER_TIME);
			showDialog(DIALOG_WEATHERS);
		} else if (alarmId >= 0)
			showDialog(DIALOG_CONFIRM);
		else
			save();
	}

	/** Shows a dialog built afresh, so it starts from the current values. */
	@SuppressWarnings("deprecation")
	private void openDialog(int id) {
		removeDialog(id);
		showDialog(id);
	}

	private int weatherTimeCount() {
		int count = 0;
		for (HashMap<String, Object> option : repeatOptions)
			if (option.containsKey("hour"))
				count++;
		return count;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected Dialog onCreateDialog(int id) {
		boolean is24h = prefs.getBoolean("24HoursView", true);
		if (id == DIALOG_TIME) {
			TimePickerDialog dialog = new TimePickerDialog(this, new AlarmTimeSetListener(this), hour, minute, is24h);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DisableRepeatListener(this));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new EnableRepeatOkListener(this));
			return dialog;
		} else if (id == DIALOG_WEATHER_TIME && selectedOption != null) {
			// (no weather is chosen when the activity restores its dialogs after a restart)
			boolean timeSet = selectedOption.containsKey("hour");
			// A weather without a time yet opens at the base time.
			TimePickerDialog dialog = new TimePickerDialog(this, new AlarmTimeSetOnceListener(this),
					timeSet ? (Integer) selectedOption.get("hour") : hour, timeSet ? (Integer) selectedOption.get("minute") : minute, is24h);
			dialog.setTitle((String) selectedOption.get("name"));
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes), new EnableRepeatYesListener(this));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no), new DisableRepeatYesListener(this));
			return dialog;
		} else if (id == DIALOG_LABEL) {
			EditText input = new EditText(this);
			input.setSingleLine();
			input.setText(label);
			return new AlertDialog.Builder(this).setTitle(R.string.label).setView(input)
					.setPositiveButton(android.R.string.ok, new SaveLabelListener(this, input))
					.setNegativeButton(android.R.string.cancel, new CancelDialogListener(this)).create();
		} else if (id == DIALOG_DAYS) {
			// Indexed by day, 0 to 6; -1 never enters selectedDays, so seven slots are enough. The
			// same array goes to SaveDaysListener.
			boolean[] checked = new boolean[7];
			for (int day : selectedDays)
				checked[day] = true;
			return new AlertDialog.Builder(this).setTitle(R.string.repeatOn)
					.setMultiChoiceItems(R.array.days, checked, new NoOpMultiChoiceListener(this))
					.setPositiveButton(android.R.string.ok, new SaveDaysListener(this, checked))
					.setNegativeButton(android.R.string.cancel, new NoOpNewAlarmDialogListener(this)).create();
		} else if (id == DIALOG_WEATHERS) {
			String[] names = new String[repeatOptions.size()];
			// Item index i is also the option's index in repeatOptions.
			for (int i = 0; i < names.length; i++)
				names[i] = (String) repeatOptions.get(i).get("name");
			return new AlertDialog.Builder(this).setTitle(R.string.addWeatherTime)
					.setItems(names, new RepeatChoiceListener(this)).create();
		} else if (id == DIALOG_BUY) {
			return new AlertDialog.Builder(this).setMessage(R.string.proWeatherTimes)
					.setPositiveButton(R.string.buyPro, new NewAlarmBuyProDialogListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpNewAlarmDialogListener(this)).create();
		} else if (id == DIALOG_CONFIRM) {
			return new AlertDialog.Builder(this).setMessage(R.string.confirmSave)
					.setPositiveButton(R.string.save, new ConfirmSaveListener(this))
					.setNegativeButton(android.R.string.cancel, new NoOpNewAlarmDialogListener(this)).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onPrepareDialog(int id, Dialog dialog) {
		// From SDK 26 the picker's own OK calls onTimeSet and the OK listener never runs, so each
		// picker enables time editing when it opens; its Cancel disables it.
		if (id == DIALOG_TIME || id == DIALOG_WEATHER_TIME)
			timeEnabled = true;
	}

	/** Shows the chosen days' names, or "once" when none is chosen. */
	void refreshRepeat() {
		// Sorted so the days read in week order and save() writes them in that order.
		Collections.sort(selectedDays);
		if (selectedDays.isEmpty()) {
			repeatView.setText(R.string.once);
			return;
		}
		String[] names = getResources().getStringArray(R.array.days);
		StringBuilder text = new StringBuilder();
		for (int day : selectedDays) {
			if (text.length() > 0)
				text.append(", ");
			text.append(names[day]);
		}
		repeatView.setText(text);
	}

	/** Clears the time of the weather shown under this name. */
	void removeItem(String weather) {
		for (HashMap<String, Object> option : repeatOptions) {
			// Matched by shown name, not by stored weather name.
			if (option.get("name").equals(weather)) {
				option.remove("hour");
				option.remove("minute");
			}
		}
	}

	/**
	 * Writes the alarm: one row per chosen day (day -1 when none) for the base time, and as many
	 * for each weather time; an edited alarm's old rows are replaced under its id.
	 */
	void save() {
		AlarmDatabase db = new AlarmDatabase(this);
		db.open();
		// An edit keeps its id and drops its old rows first; a new alarm takes one more than the
		// highest id.
		int id = alarmId;
		if (id >= 0)
			db.deleteAlarm(id);
		else
			id = db.getMaxAlarmId() + 1;
		ArrayList<AlarmRecord> rows = new ArrayList<AlarmRecord>();
		// The base row is the one with null weather, which the list and loadAlarm look for.
		addRows(rows, id, hour, minute, null);
		for (HashMap<String, Object> option : repeatOptions)
			if (option.containsKey("hour"))
				addRows(rows, id, (Integer) option.get("hour"), (Integer) option.get("minute"), (String) option.get("weather"));
		db.insertAlarms(rows);
		db.close();

		// 1 arms the check broadcast for the saved alarm.
		MainActivity.scheduleCheck(this, id, 1);
		new AlarmNotifier().refreshAlarm(this, AlarmNotifier.actionAlarm);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private void addRows(ArrayList<AlarmRecord> rows, int id, int h, int m, String weather) {
		// A copy, so adding -1 leaves selectedDays empty for a one-time alarm.
		ArrayList<Integer> days = new ArrayList<Integer>(selectedDays);
		if (days.isEmpty())
			days.add(-1);
		// Hour and minute are stored as two-digit text, 7 as "07", and readers parse them back
		// with Integer.parseInt. Every saved row starts active.
		for (int day : days)
			rows.add(new AlarmRecord(id, 1, String.format("%02d", h), String.format("%02d", m), label, day, weather,
					calculateAlarmTime(h, m, day)));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	void showMessage(String message) {
		showMessage(message, null, true);
	}

	void showMessage(String message, String title, boolean cancelable) {
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, new NoOpNewAlarmDialogListener(this)).show();
	}

	/** A purchase is genuine when its payload encodes to the one stored before the purchase. */
	boolean verifyPurchase(Purchase purchase) {
		return MainActivity.verifyPayload(prefs, purchase);
	}

	/** Keeps the option's time for save(). */
	static void saveRepeatTime(NewAlarmActivity activity, int hour, int minute, HashMap option) {
		option.put("hour", hour);
		option.put("minute", minute);
	}

	/** Shows the option's time as a row, adding the row when the option has none yet. */
	static void saveSingleTime(NewAlarmActivity activity, int hour, int minute, HashMap option) {
		// Rows are tagged with the stored weather name, so a weather never gets a second row.
		View row = activity.rowContainer.findViewWithTag(option.get("weather"));
		if (row == null) {
			row = activity.getLayoutInflater().inflate(R.layout.weather_row, activity.rowContainer, false);
			row.setTag(option.get("weather"));
			((TextView) row.findViewById(R.id.w_text)).setText((String) option.get("name"));
			row.findViewById(R.id.w_remove).setOnClickListener(new RemoveRowListener(activity, row));
			activity.rowContainer.addView(row);
		}
		((TextView) row.findViewById(R.id.w_time)).setText(MainActivity.formatTime(activity.prefs, hour, minute));
	}

	/**
	 * The next epoch millisecond at this hour and minute: for day -1 today if still ahead, else
	 * tomorrow; for day 0 (Monday) to 6 (Sunday) the next such weekday.
	 */
	static long calculateAlarmTime(int hour, int minute, int day) {
		Calendar now = Calendar.getInstance();
		Calendar alarm = (Calendar) now.clone();
		alarm.set(Calendar.HOUR_OF_DAY, hour);
		alarm.set(Calendar.MINUTE, minute);
		// Seconds and milliseconds are zeroed, so the alarm falls exactly on the minute.
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		if (day >= 0) {
			// Stored days run Monday=0 .. Sunday=6; Calendar's run Sunday=1 .. Saturday=7
			int dayOfWeek = day == 6 ? Calendar.SUNDAY : day + 2;
			// Adds days until the target weekday, 0 to 6. Day 0 (Monday, Calendar 2) seen on a
			// Friday (6) gives (2 - 6 + 7) % 7 = 3.
			alarm.add(Calendar.DAY_OF_YEAR, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		}
		// A time equal to now counts as passed. A weekday alarm already gone today moves a week
		// ahead; a one-time 07:00 set at 08:00 rings tomorrow.
		if (!alarm.after(now))
			alarm.add(Calendar.DAY_OF_YEAR, day >= 0 ? 7 : 1);
		return alarm.getTimeInMillis();
	}
}
