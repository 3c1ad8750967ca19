package com.elvadex.smartalarm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Plays the alarm sound and vibration while holding a partial wake lock, and stops them when a
 * call comes in or the service ends.
 */
public class AlarmService extends Service {
	SharedPreferences prefs;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator = null;
	private TelephonyManager telephonyManager = null;
	private boolean ringing = false;
	/** Set once the chosen ringtone can't be played, so that the system alarm sound rings instead. */
	private boolean ringtoneFailed = false;

	/*
	 * Listens for phone call state changes.
	 */
	private PhoneStateListener phoneListener = new CallStateStopListener(this);

	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}

	private void startRinging() {
		// A kept player is only resumed; a new one is built from the chosen ringtone, defaulting
		// to the system alarm sound, which also rings when the chosen one can't be played.
		if (this.mediaPlayer == null) {
			this.mediaPlayer = new MediaPlayer();
			try {
				String alarmRingtone = prefs.getString("alarmRingtone", Settings.System.DEFAULT_ALARM_ALERT_URI.toString());
				Uri alarmUri = ringtoneFailed ? Settings.System.DEFAULT_ALARM_ALERT_URI : Uri.parse(alarmRingtone);
				this.mediaPlayer.setDataSource(this, alarmUri);

				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Nothing plays when the alarm stream is muted: ringing stays false and the player
				// is released.
				if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
					this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
					this.mediaPlayer.setLooping(true);
					this.mediaPlayer.prepare();

					this.mediaPlayer.start();
					this.ringing = true;
				} else {
					this.mediaPlayer.release();
					this.mediaPlayer = null;
				}
			} catch (Exception e) {
				Log.w("Alarm Service", "Cannot play the ringtone: " + e);
				this.mediaPlayer.release();
				this.mediaPlayer = null;
				if (!ringtoneFailed && prefs.contains("alarmRingtone")) {
					ringtoneFailed = true;
					startRinging();
				}
			}
		} else {
			this.mediaPlayer.start();
		}

		if (prefs.getBoolean("alarmVibrate", true)){
			if(this.vibrator == null){
				this.vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrates 1 s on, 1 s off with no initial wait; repeat index 0 loops it until
				// cancel().
				long[] pattern = { 0, 1000, 1000 };
				vibrator.vibrate(pattern, 0);
			}
		}
	}

	public void stopRinging() {
		if (this.ringing) {
			this.ringing = false;
			if (this.mediaPlayer != null) {
				this.mediaPlayer.stop();
				this.mediaPlayer.release();
				this.mediaPlayer = null;
			}
		}
		if (this.vibrator != null) {
			this.vibrator.cancel();
		}
	}

	@Override
	public void onCreate() {
		telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		// The wake lock keeps the CPU running while ringing; it is released in onDestroy.
		WakeLockManager.acquireLocks(this, PowerManager.PARTIAL_WAKE_LOCK);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	// called on stop
	@Override
	public void onDestroy() {
		Log.d("Alarm Service", "stopping");
		stopRinging();

		if (null != telephonyManager)
			telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

		WakeLockManager.releaseLocks();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("Alarm Service", "starting");
		startRinging();
	}
}
