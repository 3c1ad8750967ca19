package com.elvadex.smartalarm;

import java.util.Calendar;

/**
 * Holds a process-wide throttle flag and the time it was last set, shared through static fields.
 */
class ThrottleState {
	private static boolean throttled = false;
	private static long lastTimeMillis = 0;
	
	static void setThrottled(boolean throttledVal) {
		ThrottleState.throttled = throttledVal;
		lastTimeMillis = Calendar.getInstance().getTimeInMillis();
	}
	
	static boolean isThrottled() {
		return ThrottleState.throttled;
	}
	
	/**
	 * Expired once more than 5 hours (60*60*1000*5 = 18,000,000 ms) have passed since the last
	 * setThrottled; before any call lastTimeMillis is 0, so it reports expired.
	 */
	static boolean isThrottleExpired() {
		Calendar now = Calendar.getInstance();
    	
    	return ((now.getTimeInMillis() - lastTimeMillis) > (60 * 60 * 1000 * 5));
	}
}
