/*
 * Handles the inventory query result on the new-alarm screen. A failure is shown as a message. On
 * success it sets ThrottleState from whether an "alarme_pro" purchase exists, copies that into
 * isPro and logs it; no menu is touched.
 */
package com.elvadex.smartalarm;

import android.util.Log;

class NewAlarmInventoryLoadedListener implements com.elvadex.smartalarm.billing.InventoryQueryListener {

    final NewAlarmActivity activity;

    NewAlarmInventoryLoadedListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryLoaded(com.elvadex.smartalarm.billing.IabResult result, com.elvadex.smartalarm.billing.Inventory inv) {
        if (result.isFailure()) {
            activity.showMessage("Failed to query inventory: " + result);
        } else {
            // A non-null purchase record for the SKU means owned.
            ThrottleState.setThrottled(inv.getPurchase("alarme_pro") != null);
            activity.isPro = ThrottleState.isThrottled();
            Log.d("New alarm", "User is " + (activity.isPro ? "PREMIUM" : "NOT PREMIUM"));
        }
    }

}
