/*
 * Stops the alarm service through stopSelf as soon as the phone reports any call activity.
 */
package com.elvadex.smartalarm;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateStopListener extends PhoneStateListener {
	final AlarmService service;
	
	CallStateStopListener(AlarmService service) {
		this.service = service;
	}
	    
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Any non-idle state (ringing or off hook) stops it.
		if (state != TelephonyManager.CALL_STATE_IDLE) {
			service.stopSelf();
		}
	}
}
