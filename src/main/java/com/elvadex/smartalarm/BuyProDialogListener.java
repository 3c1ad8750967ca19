/*
 * Starts the purchase of "alarme_pro" from the main screen. It generates a payload and stores an
 * encoded copy under "pl". It then launches the purchase flow with request code 10002, the
 * activity's purchase listener and the raw payload.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class BuyProDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    BuyProDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String payload = MainActivity.generatePayload();
        // commit() writes synchronously, so the stored copy exists before the flow begins.
        activity.prefs.edit().putString("pl", MainActivity.encodePayload(payload, 33)).commit();
        activity.billingHelper.launchPurchaseFlow(activity.purchaseActivity, "alarme_pro", 10002,
                activity.purchaseListener, payload);
    }

}
