package com.elvadex.smartalarm;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Hands the first network fix to the receiver's weather fetch, which then removes the updates.
 */
class LocationUpdateListener implements LocationListener {

	final BroadcastReceiver receiver;

	LocationUpdateListener(BroadcastReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix delivered here starts a weather fetch.
		receiver.fetchWeather(location);
	}

	/**
	 * Status and provider changes need no action; only a fix matters.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
