package com.elvadex.smartalarm;

// Listener that's called when in-app billing setup finishes; on success it queries the inventory
class NewAlarmSetupFinishedListener implements com.elvadex.smartalarm.billing.IabSetupListener {

    /**
     * The inventory query starts only after billing setup succeeds, and a failed setup only shows
     * a message.
     */
    final NewAlarmActivity activity;

    NewAlarmSetupFinishedListener(NewAlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(com.elvadex.smartalarm.billing.IabResult result) {
        if (!result.isSuccess()) {
            activity.showMessage("Problem setting up in-app billing: " + result);
        } else {
            activity.billingHelper.queryInventoryAsync(activity.inventoryListener);
        }
    }

}
