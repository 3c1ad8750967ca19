package com.elvadex.smartalarm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.elvadex.smartalarm.billing.IabHelper;
import com.elvadex.smartalarm.billing.Purchase;

import java.util.ArrayList;

// SKELETON: to be written in full
public class MainActivity extends SherlockActivity {
	static LayoutInflater inflater;
	SharedPreferences prefs;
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

	/**
	 * Arms the shared check broadcast five minutes before this alarm's earliest row (active 1),
	 * or cancels it (active 0), through the receiver's own scheduling.
	 */
	static void scheduleCheck(Context context, int alarmId, int active) {
		BroadcastReceiver receiver = new BroadcastReceiver();
		receiver.context = context;
		receiver.scheduleAlarm(alarmId, active);
	}

	void setAlarmActive(int position, int active) {}
	void deleteSelectedAlarms() {}
	void onButtonClick() {}
	View bindWeatherCard(View card, int position) { return card; }
	void showMessage(String message) {}
	void showMessage(String message, String title, boolean cancelable) {}
	boolean verifyPurchase(Purchase purchase) { return false; }
	static String generatePayload() { return ""; }
	static String encodePayload(String payload, int key) { return ""; }
}
