package com.elvadex.smartalarm;

import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class BroadcastReceiverTest {
	static void send(Intent i) {
		new BroadcastReceiver().onReceive(app(), i);
	}

	@Test
	public void bootArmsTheCheckOnlyForActiveAlarms() {
		row(2, 0, null, day(1), null, at(1, 6, 0));
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarm(192837));
		send(new Intent().putExtra("alarmId", 2).putExtra("alarmAction", "ring"));
		assertNull(shadowOf(app()).getNextStartedActivity());
		row(1, 1, null, day(2), null, at(2, 8, 0));
		row(1, 1, null, day(1), null, at(1, 9, 15));
		send(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ScheduledAlarm a = alarm(192837);
		assertEquals(at(1, 9, 15).getTimeInMillis() - 300000, a.triggerAtTime);
		Intent i = shadowOf(a.operation).getSavedIntent();
		assertEquals("1 check", i.getIntExtra("alarmId", 0) + " " + i.getStringExtra("alarmAction"));
	}
}
