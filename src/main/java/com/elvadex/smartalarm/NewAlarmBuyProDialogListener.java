/*
 * Starts the same purchase as the main screen, but from the new-alarm screen. A generated payload
 * is stored encoded under "pl", then the "alarme_pro" flow starts with request code 10002 and the
 * raw payload.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class NewAlarmBuyProDialogListener implements DialogInterface.OnClickListener {

    final NewAlarmActivity activity;

    NewAlarmBuyProDialogListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String payload = MainActivity.generatePayload();
        activity.prefs.edit().putString("pl", MainActivity.encodePayload(payload, 33)).commit();
        // Uses the new-alarm activity's own billing helper, purchase activity and purchase
        // listener.
        activity.billingHelper.launchPurchaseFlow(activity.purchaseActivity, "alarme_pro", 10002,
                activity.purchaseListener, payload);
    }

}
