/*
 * When the dialog button is pressed, it generates a token and saves it in encoded form under the
 * preference key "pl". It then starts the billing helper's purchase flow for the "alarme_pro"
 * item, passing the raw token along.
 */
package com.elvadex.smartalarm;

import android.content.DialogInterface;

class ProDialogClickListener implements DialogInterface.OnClickListener
{
	final MainActivity activity;

	ProDialogClickListener(MainActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		String token = MainActivity.generatePayload();
		this.activity.prefs.edit()
				.putString("pl", MainActivity.encodePayload(token, '!')).commit();
		this.activity.billingHelper.launchPurchaseFlow(activity.purchaseActivity, "alarme_pro",
				10002, this.activity.purchaseListener, token);
	}
}
