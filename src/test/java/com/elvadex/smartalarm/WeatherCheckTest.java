/*
 * Robolectric tests for the receiver's "check" action, which looks up weather and schedules alarm
 * 1 to ring at the row matching it. setUp stores a base row with time 2000 and one 06:00 row per
 * condition with time 1000 plus its index in W, and serves stubbed weather from a local HTTP
 * server whose address goes into the weatherServer preference. send delivers the check and,
 * optionally, a network location fix; ring then waits for the receiver's weather thread and
 * returns the next scheduled alarm's time. That time shows which row was chosen: 1003 is the rainy
 * row, and 2000 is the fallback to the base row.
 */
package com.elvadex.smartalarm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.*;
import android.location.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import com.elvadex.smartalarm.stubs.WeatherServer;
import com.sun.net.httpserver.HttpServer;
import java.net.ServerSocket;
import java.nio.file.*;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherCheckTest {
	/**
	 * The order fixes each row's time, from clear at 1000 to stormy at 1005.
	 */
	static final List<String> W = List.of("clear", "cloudy", "foggy", "rainy", "snowy", "stormy");
	Context c = RuntimeEnvironment.getApplication();
	SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
	LocationManager lm = c.getSystemService(LocationManager.class);
	HttpServer s;

	@Before public void setUp() throws Exception {
		ArrayList<AlarmRecord> rows = new ArrayList<>(List.of(new AlarmRecord(1, 1, "7", "0", null, -1, null, 2000)));
		for (String w : W)
			rows.add(new AlarmRecord(1, 1, "6", "0", null, -1, w, 1000 + W.indexOf(w)));
		AlarmDatabase db = new AlarmDatabase(c).open();
		db.insertAlarms(rows);
		db.close();
		shadowOf(lm).setProviderEnabled("network", true);
		// The path is resolved against the working directory the tests run in.
		serve(Paths.get("stubs/weather/places.csv"));
	}

	@After public void stop() {
		s.stop(0);
	}

	void serve(Path places) throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		s = WeatherServer.start(0, places);
		p.edit().putString("weatherServer", "http://127.0.0.1:" + s.getAddress().getPort()).commit();
	}

	/** Delivers a check, then a network fix at lat,lon unless NaN; returns its receiver. */
	BroadcastReceiver send(double lat, double lon) {
		BroadcastReceiver r = new BroadcastReceiver();
		// onReceive runs on the test thread; idling the main looper afterwards delivers the
		// simulated fix.
		r.onReceive(c, new Intent(c, BroadcastReceiver.class).putExtra("alarmId", 1).putExtra("alarmAction", "check"));
		Location l = new Location("network");
		l.setLatitude(lat);
		l.setLongitude(lon);
		if (!Double.isNaN(lat))
			shadowOf(lm).simulateLocation(l);
		shadowOf(getMainLooper()).idle();
		return r;
	}

	/** The ring time, once r's weather lookups have ended. */
	long ring(BroadcastReceiver r) throws InterruptedException {
		// A null handler means no weather thread was started. Otherwise the test waits up to 20 s
		// for that thread to end.
		if (r.weatherHandler != null)
			r.weatherHandler.getLooper().getThread().join(20000);
		ScheduledAlarm a = shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals("ring", shadowOf(a.operation).getSavedIntent().getStringExtra("alarmAction"));
		return a.triggerAtTime;
	}

	long check(double lat, double lon) throws InterruptedException {
		return ring(send(lat, lon));
	}

	String pref(String k) {
		return p.getString(k, null);
	}

	@Test public void checkRingsAtWeatherRowAndStoresWeather() throws Exception {
		// Both providers are tried. OpenWeather temperatures keep two decimals ("11.50"), while
		// Weather Underground's do not ("11.5").
		for (String[] t : new String[][] { { "openWeather", "11.50", "52.70" }, { "wUnderground", "11.5", "52.7" } }) {
			// Removing lastWeatherTime forces a fresh lookup instead of reusing stored weather.
			p.edit().putString("weatherProvider", t[0]).remove("lastWeatherTime").commit();
			assertEquals(1003, check(51.5, -0.13));
			assertEquals(Arrays.asList("rainy", "moderate rain", t[1] + " \u00b0C", t[2] + " \u00b0F"),
					Arrays.asList(pref("lastWeatherIcon"), pref("lastWeather"), pref("lastWeatherTempC"), pref("lastWeatherTempF")));
			// The lookup time is stored and must be within 9 s of now.
			assertTrue(System.currentTimeMillis() - p.getLong("lastWeatherTime", 0) < 9000);
			assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		}
	}

	@Config(shadows = Fixtures.FoundAddresses.class)
	@Test public void typedLocationIsGeocoded() throws Exception {
		Address london = new Address(Locale.UK);
		london.setLatitude(51.5);
		london.setLongitude(-0.13);
		Fixtures.FoundAddresses.found.add(london);
		p.edit().putBoolean("useMyLocation", false).putString("chooseALocation", "London").commit();
		assertEquals(1003, check(30, 31));
		Fixtures.FoundAddresses.found.clear();
		// A place the geocoder cannot find gives the base row, even with a fix at the rainy
		// location.
		p.edit().putString("chooseALocation", "Atlantis").remove("lastWeatherTime").commit();
		assertEquals(2000, check(51.5, -0.13));
	}

	@Test public void airplaneModeFallsBackToBaseRow() throws Exception {
		Settings.System.putInt(c.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertEquals(2000, check(51.5, -0.13));
	}

	@Test public void secondCheckInTenMinutesReusesWeatherThenUnreachableServerGivesBaseRow() throws Exception {
		check(51.5, -0.13);
		s.stop(0);
		// With a lookup less than ten minutes old, the stored weather is reused, so the stopped
		// server and new position still give 1003.
		assertEquals(1003, check(30, 31));
		// A lookup exactly 600000 ms (ten minutes) old is no longer reused. With the server down,
		// the check falls back and clears the stored icon.
		p.edit().putLong("lastWeatherTime", System.currentTimeMillis() - 600000).commit();
		assertEquals(2000, check(51.5, -0.13));
		assertNull(pref("lastWeatherIcon"));
	}

	@Test public void silentServerBlocksNoMainThreadAndMissingFixStopsWaitingAfterAMinute() throws Exception {
		BroadcastReceiver r;
		// The socket listens but never replies, so the request hangs until the socket is closed.
		try (ServerSocket silent = new ServerSocket(0)) {
			p.edit().putString("weatherServer", "http://127.0.0.1:" + silent.getLocalPort()).commit();
			r = send(51.5, -0.13);
			// No alarm exists yet after send returns, so the hanging request is not holding up the
			// main thread.
			assertNull(shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		}
		assertEquals(2000, ring(r));
		p.edit().remove("lastWeatherTime").commit();
		r = send(Double.NaN, 0);
		// With no fix delivered, the weather thread is still alive and nothing is scheduled at 59
		// s. At 60 s the receiver gives up, uses the base row, stops location updates and releases
		// its wake lock.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertFalse(r.weatherHandler.getLooper().getThread().getState() == Thread.State.TERMINATED);
		assertNull(shadowOf(c.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2000, ring(r));
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test public void codeRangesAndIconNamesGiveWeather() throws Exception {
		// Entries at the same index pair an OpenWeather code and a Weather Underground icon with
		// the condition each should give; "-" marks an input with no condition, such as codes 400
		// to 499, 199 and 805.
		String[] ow = "199 200 299 300 399 400 499 500 599 600 699 700 799 800 802 803 804 805".split(" "),
			owW = "- stormy stormy rainy rainy - - rainy rainy snowy snowy foggy foggy clear clear cloudy cloudy -".split(" "),
			wu = "clear sunny mostlysunny partlycloudy cloudy mostlycloudy partlysunny fog foggy rain lightrain rainy snow snowy tstorms stormy hazy -".split(" "),
			wuW = "clear clear clear clear cloudy cloudy cloudy foggy foggy rainy rainy rainy snowy snowy stormy stormy - -".split(" ");
		StringBuilder csv = new StringBuilder("h\n");
		for (int i = 0; i < 18; i++)
			csv.append("p," + i + ",0," + ow[i] + "," + wu[i] + ",d,-4.5\n");
		Path f = Files.createTempFile("places", ".csv");
		f.toFile().deleteOnExit();
		Files.writeString(f, csv);
		s.stop(0);
		serve(f);
		// An Italian default locale would write decimals with commas, so the expected "-4.50"
		// shows the formatting ignores the locale.
		Locale.setDefault(Locale.ITALY);
		for (int i = 0; i < 36; i++) {
			// Even i uses OpenWeather and odd i uses Weather Underground, both at place i / 2. For
			// example, i = 2 queries place 1, code 200, which should give stormy and ring time
			// 1005.
			String w = (i % 2 == 0 ? owW : wuW)[i / 2];
			p.edit().putString("weatherProvider", i % 2 == 0 ? "openWeather" : "wUnderground").remove("lastWeatherTime").commit();
			assertEquals(w + i, W.contains(w) ? 1000 + W.indexOf(w) : 2000, check(i / 2, 0));
			assertEquals(W.contains(w) ? w : null, pref("lastWeatherIcon"));
			if (i % 2 == 0)
				assertEquals("-4.50 \u00b0C/23.90 \u00b0F", pref("lastWeatherTempC") + "/" + pref("lastWeatherTempF"));
		}
	}
}
