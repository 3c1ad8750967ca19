package com.elvadex.smartalarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvadex.smartalarm.billing.IabHelper;
import com.elvadex.smartalarm.billing.Purchase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

// SKELETON: to be written in full
public class NewAlarmActivity extends Activity {
	SharedPreferences prefs;
	int hour;
	int minute;
	String label;
	TextView timeView;
	TextView labelView;
	LinearLayout rowContainer;
	ArrayList<Integer> selectedDays = new ArrayList<Integer>();
	ArrayList<HashMap<String, Object>> repeatOptions = new ArrayList<HashMap<String, Object>>();
	HashMap selectedOption;
	boolean timeEnabled = true;
	boolean timeHandled;
	boolean timeChanged;
	boolean isPro;
	IabHelper billingHelper;
	Activity purchaseActivity = this;
	NewAlarmPurchaseFinishedListener purchaseListener = new NewAlarmPurchaseFinishedListener(this);
	NewAlarmInventoryLoadedListener inventoryListener = new NewAlarmInventoryLoadedListener(this);

	void refreshRepeat() {}
	void removeItem(String weather) {}
	void save() {}
	void showMessage(String message) {}
	void showMessage(String message, String title, boolean cancelable) {}
	boolean verifyPurchase(Purchase purchase) { return false; }
	static void saveRepeatTime(NewAlarmActivity activity, int hour, int minute, HashMap option) {}
	static void saveSingleTime(NewAlarmActivity activity, int hour, int minute, HashMap option) {}
	/**
	 * The next epoch millisecond at this hour and minute: for day -1 today if still ahead, else
	 * tomorrow; for day 0 (Monday) to 6 (Sunday) the next such weekday.
	 */
	static long calculateAlarmTime(int hour, int minute, int day) {
		Calendar now = Calendar.getInstance();
		Calendar alarm = (Calendar) now.clone();
		alarm.set(Calendar.HOUR_OF_DAY, hour);
		alarm.set(Calendar.MINUTE, minute);
		alarm.set(Calendar.SECOND, 0);
		alarm.set(Calendar.MILLISECOND, 0);
		if (day >= 0) {
			// Stored days run Monday=0 .. Sunday=6; Calendar's run Sunday=1 .. Saturday=7
			int dayOfWeek = day == 6 ? Calendar.SUNDAY : day + 2;
			alarm.add(Calendar.DAY_OF_YEAR, (dayOfWeek - now.get(Calendar.DAY_OF_WEEK) + 7) % 7);
		}
		if (!alarm.after(now))
			alarm.add(Calendar.DAY_OF_YEAR, day >= 0 ? 7 : 1);
		return alarm.getTimeInMillis();
	}
}
