/*
 * Tests the receiver's boot, check, ring and snooze actions. Boot arms a check 5 minutes before
 * each active alarm's nearest row, and a check arms the ring at that row's time. A ring of an
 * inactive alarm starts nothing and leaves no wake lock held.
 */
package com.elvadex.smartalarm;

import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverTest {
	static void send(Intent i) {
		new BroadcastReceiver().onReceive(app(), i);
	}

	@Test
	public void bootArmsEachActiveAlarmsCheckAndEachCheckItsRing() {
		// Inactive alarm 2 must get no check at boot and no screen when rung.
		row(2, 0, null, day(1), null, at(1, 6, 0));
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarmFor(2, "check"));
		send(new Intent().putExtra("alarmId", 2).putExtra("alarmAction", "ring"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		row(1, 1, null, day(2), null, at(2, 8, 0));
		// Alarm 1's tomorrow row is nearer than its day-after row, so its check is armed from 9:15
		// tomorrow.
		row(1, 1, null, day(1), null, at(1, 9, 15));
		row(3, 1, null, -1, null, at(1, 10, 0));
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(at(1, 9, 15).getTimeInMillis() - 300000, alarmFor(1, "check").triggerAtTime);
		assertEquals(at(1, 10, 0).getTimeInMillis() - 300000, alarmFor(3, "check").triggerAtTime);
		// Even with airplane mode on, each check is expected to arm its ring at exactly the row's
		// time.
		Settings.System.putInt(app().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		send(new Intent().putExtra("alarmId", 1).putExtra("alarmAction", "check"));
		send(new Intent().putExtra("alarmId", 3).putExtra("alarmAction", "check"));
		assertEquals(at(1, 9, 15).getTimeInMillis(), alarmFor(1, "ring").triggerAtTime);
		assertEquals(at(1, 10, 0).getTimeInMillis(), alarmFor(3, "ring").triggerAtTime);
		send(new Intent().putExtra("alarmId", 1).putExtra("alarmAction", "snooze"));
		// Handling a snooze action leaves no wake lock held.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
