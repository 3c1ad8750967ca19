/*
 * Tests the ringing service with Robolectric's media player, vibrator and telephony shadows. The
 * service should loop the alarm sound and vibrate until a call rings in or it is destroyed. It
 * should stay silent on a muted stream with vibration off, and fall back to the default alarm
 * sound when the chosen ringtone cannot be played.
 */
package com.elvadex.smartalarm;

import static android.telephony.TelephonyManager.*;
import static com.elvadex.smartalarm.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
	/** The system alarm sound made playable and the alarm stream audible; holds the last player made. */
	static MediaPlayer[] audibleAlarmSound() {
		// A one-element array lets the listener lambda hand out the player the service creates.
		MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		// Media info for the default alarm URI lets the shadow player prepare it: 1000 ms long, no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Settings.System.DEFAULT_ALARM_ALERT_URI), new MediaInfo(1000, 0));
		// An audible alarm stream; the muted test skips this step.
		app().getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
		return mp;
	}

	@Test
	public void ringsAndVibratesUntilACallOrTheEnd() {
		MediaPlayer[] mp = audibleAlarmSound();
		ServiceController<AlarmService> c = Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		assertEquals(State.STARTED, shadowOf(mp[0]).getState());
		assertTrue(mp[0].isLooping());
		ShadowVibrator v = shadowOf(app().getSystemService(Vibrator.class));
		assertTrue(v.isVibrating());
		// The pattern is 0 ms delay, then 1000 ms on and 1000 ms off, repeated.
		assertArrayEquals(new long[] { 0, 1000, 1000 }, v.getPattern());
		ShadowTelephonyManager t = shadowOf(app().getSystemService(TelephonyManager.class));
		// An idle call state keeps the service running; a ringing call makes it stop itself.
		t.setCallState(CALL_STATE_IDLE);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		t.setCallState(CALL_STATE_RINGING);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		// Destroying releases the player (state END) and stops the vibration.
		c.destroy();
		assertEquals(State.END, shadowOf(mp[0]).getState());
		assertFalse(v.isVibrating());
	}

	@Test
	public void mutedAlarmStreamAndVibrateOffStaySilent() {
		MediaPlayer[] mp = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((p, s) -> mp[0] = p);
		prefs().edit().putBoolean("alarmVibrate", false).commit();
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		// With no volume and no registered source, the player is expected to be released at once.
		assertEquals(State.END, shadowOf(mp[0]).getState());
		assertFalse(shadowOf(app().getSystemService(Vibrator.class)).isVibrating());
	}

	@Test
	public void unplayableRingtoneRingsTheAlarmSound() {
		MediaPlayer[] mp = audibleAlarmSound();
		// No media info is registered for this file, so it cannot be prepared and the player must
		// end up on the default alarm URI.
		prefs().edit().putString("alarmRingtone", "file:///sdcard/gone.mp3").commit();
		Robolectric.buildService(AlarmService.class).create().startCommand(0, 1);
		assertEquals(State.STARTED, shadowOf(mp[0]).getState());
		assertEquals(DataSource.toDataSource(app(), Settings.System.DEFAULT_ALARM_ALERT_URI), shadowOf(mp[0]).getDataSource());
	}
}
