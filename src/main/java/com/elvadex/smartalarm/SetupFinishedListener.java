package com.elvadex.smartalarm;

// Listener that's called when in-app billing setup finishes; on success it queries the inventory
class SetupFinishedListener implements com.elvadex.smartalarm.billing.IabSetupListener {

    /**
     * The inventory is queried only after setup succeeds, and a failed setup just shows a message.
     */
    final MainActivity activity;

    SetupFinishedListener(MainActivity activity) {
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
