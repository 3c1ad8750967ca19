/*
 * Handles the main screen's inventory query result. A failure is shown as a message. On success it
 * records in ThrottleState whether an "alarme_pro" purchase exists, copies that into the
 * activity's isPro, shows the pro menu action only for non-pro users and logs the status.
 */
package com.elvadex.smartalarm;

import android.util.Log;

class InventoryLoadedListener implements com.elvadex.smartalarm.billing.InventoryQueryListener {

    final MainActivity activity;

    InventoryLoadedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryLoaded(com.elvadex.smartalarm.billing.IabResult result, com.elvadex.smartalarm.billing.Inventory inv) {
        if (result.isFailure()) {
            activity.showMessage("Failed to query inventory: " + result);
        } else {
            // Any purchase record for the SKU counts as owned; a null record counts as not owned.
            ThrottleState.setThrottled(inv.getPurchase("alarme_pro") != null);
            activity.isPro = ThrottleState.isThrottled();
            // With a null menu the visibility update is skipped, and the status is kept only in
            // isPro and ThrottleState.
            if (activity.menu != null) {
                if (!activity.isPro) {
                    activity.menu.findItem(R.id.action_pro).setVisible(true);
                } else {
                    activity.menu.findItem(R.id.action_pro).setVisible(false);
                }
            }
            Log.d("Main", "User is " + (activity.isPro ? "PREMIUM" : "NOT PREMIUM"));
        }
    }

}
