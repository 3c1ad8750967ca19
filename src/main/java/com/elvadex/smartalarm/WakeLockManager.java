package com.elvadex.smartalarm;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps a wake lock and a keyguard lock in static fields for the whole process. acquireLocks
 * creates and takes them only when no wake lock is held. releaseLocks re-enables the keyguard,
 * releases the wake lock and clears both fields, so a later acquire starts fresh.
 */
class WakeLockManager {

private static PowerManager.WakeLock wakeLock;
private static KeyguardManager.KeyguardLock keyguardLock;

	static void releaseLocks() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			keyguardLock = null;
		}
		
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
	
	static void acquireLocks(Context context, int alarmType) {
		//only acquire the wakelock if we don't already have one
		if (wakeLock == null) {
			PowerManager powerManager = (PowerManager) (context.getSystemService(Context.POWER_SERVICE));
			KeyguardManager keyguardManager = (KeyguardManager) (context.getSystemService(Context.KEYGUARD_SERVICE));
			keyguardLock = keyguardManager.newKeyguardLock(context.getResources().getString(R.string.app_name));
			// A partial wake lock keeps the CPU running but does not turn the screen on.
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "AlarmWakeLock");
			// The keyguard is disabled only when alarmType is 2; otherwise the keyguard lock is
			// created but left unused.
			if (alarmType == 2) {
				keyguardLock.disableKeyguard();
			}
			wakeLock.acquire();
		}
	}
}
