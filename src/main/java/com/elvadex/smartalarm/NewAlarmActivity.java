package com.elvadex.smartalarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvadex.smartalarm.billing.IabHelper;
import com.elvadex.smartalarm.billing.Purchase;

import java.util.ArrayList;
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
	static long calculateAlarmTime(int hour, int minute, int day) { return 0; }
}
