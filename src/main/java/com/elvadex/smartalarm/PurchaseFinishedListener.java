/*
 * Handles the end of a purchase started from the main screen. A failed result, or a purchase that
 * verifyPurchase rejects, shows an error and stops. A verified "alarme_pro" purchase shows the
 * thank-you message, sets isPro and ThrottleState, then calls refreshPro.
 */
package com.elvadex.smartalarm;

// Callback for when a purchase is finished
class PurchaseFinishedListener implements com.elvadex.smartalarm.billing.IabPurchaseListener {

    final MainActivity activity;

    PurchaseFinishedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseFinished(com.elvadex.smartalarm.billing.IabResult result, com.elvadex.smartalarm.billing.Purchase purchase) {
        if (result.isFailure()) {
            activity.showMessage("Error purchasing: " + result);
            return;
        }
        if (!activity.verifyPurchase(purchase)) {
            activity.showMessage("Error purchasing. Authenticity verification failed.");
            return;
        }

        // Purchases with any other SKU pass both checks but change nothing.
        if (purchase.getSku().equals("alarme_pro")) {
            // bought the premium upgrade!
            activity.showMessage(activity.getResources().getString(R.string.thankyou), null, false);
            activity.isPro = true;
            ThrottleState.setThrottled(true);
            // Called last so refreshPro runs with isPro already true.
            activity.refreshPro();
        }
    }

}
