package com.elvadex.smartalarm.billing;

/**
 * Called when billing setup ends.
 */
public interface IabSetupListener {
	/**
	 * result.isSuccess() is true only for response 0.
	 */
	void onSetupFinished(IabResult result);
}
