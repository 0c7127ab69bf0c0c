/*
 * Drives the alarm chain end to end on Robolectric. A widget click yields the start intent, and
 * repeated startCommand calls on one AngelService stand for presses. The alarm's saved intent is
 * handed straight to AngelAlarmReciver, and simulated GPS fixes feed LocationHelper and
 * LocationReceiver. Every test starts from setUp, and sent texts are read from Host.sent. The
 * clock moves when a test idles the main looper for a duration.
 */
package com.zalrenor.myangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 9 to 13: the widget's presses, the alarm chain, the stop bar and the location that the SMS carries.
 * The app's classes are instrumented so that their clock is the host's, which the tests move.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Sms.class, Host.Geo.class}, instrumentedPackages = "com.zalrenor.myangels")
public class AngelChainTest {
	private Application app;
	private Intent widgetIntent;
	private ServiceController<AngelService> service;

	@Before
	public void setUp() {
		app = Host.device();
		AppWidgetManager widgets = AppWidgetManager.getInstance(app);
		int widget = shadowOf(widgets).createWidget(AngelWidget.class, R.layout.widget);
		shadowOf(widgets).getViewFor(widget).findViewById(R.id.widgetButton).performClick();
		// The click starts a service rather than calling it, so the intent is taken from the
		// started-service queue and reused for every press.
		widgetIntent = shadowOf(app).getNextStartedService();
		// The service is only created, not started; each press below is a separate startCommand on
		// this one instance, so whatever it keeps in fields carries over between presses.
		service = Robolectric.buildService(AngelService.class, widgetIntent).create();
		ServiceDataSource.addAngel("1", "Ann", "0501");
		// tbs is in seconds: 45 gives the alarms at now plus 45000 ms that are asserted below.
		prefs().edit().putString("sms", "Help").putInt("tbs", 45).commit();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("ANGELS", Context.MODE_PRIVATE);
	}

	private void press(int times) {
		for (int i = 0; i < times; i++)
			service.withIntent(widgetIntent).startCommand(0, i);
	}

	private ScheduledAlarm nextAlarm() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
	}

	private void fire(ScheduledAlarm alarm) {
		// Calls the receiver directly with the intent saved in the alarm's PendingIntent, instead
		// of waiting for the alarm to fire.
		new AngelAlarmReciver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
	}

	private void fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(ShadowSystem.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Listener callbacks are posted to the main looper, so idling it delivers the fix before
		// the assertions run.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void sixQuickWidgetPressesTextEveryAngelAndSetTheAlarm() {
		assertEquals(AngelService.class.getName(), widgetIntent.getComponent().getClassName());
		ServiceDataSource.addAngel("2", "Ben", "0502");
		// Six presses with no time between them meet the quick-press rule; each angel gets its
		// name, a space and the sms text.
		press(6);
		assertEquals(Arrays.asList("0501: Ann Help", "0502: Ben Help"), Host.sent);
		assertTrue(prefs().getBoolean(AngelService.run, false));
		ScheduledAlarm alarm = nextAlarm();
		// Here 45 seconds times 1000 gives 45000 ms after now; the clock has not moved since the
		// presses.
		assertEquals(ShadowSystem.currentTimeMillis() + 45000, alarm.triggerAtTime);
		assertEquals(AngelAlarmReciver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertEquals(View.VISIBLE, Host.launch().findViewById(R.id.stopLay).getVisibility());
	}

	@Test
	public void pressesCountOnlyWhenQuickAndNotWhileRunning() {
		press(5);
		assertTrue(Host.sent.isEmpty());
		// Five quick presses leave one to go, and the toast says so.
		assertEquals(app.getString(R.string.pressesLeftPart2) + " 1 " + app.getString(R.string.pressesLeftPart1),
				ShadowToast.getTextOfLatestToast());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the one-second pause this press does not continue the earlier five; with the next
		// five it still sends nothing, and only one more press sends, so a slow press restarts the
		// count.
		press(1);
		press(5);
		assertTrue(Host.sent.isEmpty());
		press(1);
		assertEquals(1, Host.sent.size());

		// While the run flag is set, another full set of presses sends nothing more.
		press(6);
		assertEquals(1, Host.sent.size());
	}

	@Test
	public void pressesWithNoAngelsOnlyToast() {
		ServiceDataSource.deleteAngel("1");
		press(6);
		assertEquals(app.getString(R.string.noangelsmessage), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean(AngelService.run, false));
		assertNull(nextAlarm());
		assertTrue(Host.sent.isEmpty());
	}

	@Test
	public void alarmTextsAgainAndSetsTheNextAlarm() {
		press(6);
		Host.sent.clear();
		fire(nextAlarm());
		assertEquals(Collections.singletonList("0501: Ann Help"), Host.sent);
		// Each handled alarm schedules the next one, which keeps the chain going until the run
		// flag is cleared.
		assertEquals(ShadowSystem.currentTimeMillis() + 45000, nextAlarm().triggerAtTime);
	}

	@Test
	public void stopBarEndsTheChainAtTheNextAlarm() {
		press(6);
		ScheduledAlarm alarm = nextAlarm();
		MainActivity main = Host.launch();
		// A launch while the chain runs turns location tracking on, and the stop bar turns it off
		// again.
		assertTrue(LocationHelper.ready);
		main.findViewById(R.id.stopLay).performClick();
		assertFalse(prefs().getBoolean(AngelService.run, false));
		assertEquals(View.GONE, main.findViewById(R.id.stopLay).getVisibility());
		assertFalse(LocationHelper.ready);

		Host.sent.clear();
		// A late alarm after stop sends nothing and sets no successor, which ends the chain.
		fire(alarm);
		assertTrue(Host.sent.isEmpty());
		assertNull(nextAlarm());
	}

	@Test
	public void locationFixGoesIntoTheNextSms() {
		press(6);
		ShadowLooper.idleMainLooper();
		fix(32.5, 34.25);
		// The geocoder has no addresses yet, so the first fix leaves the placeholder address.
		assertEquals("Waiting for Location", LocationHelper.address);

		ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
		Host.Geo.addresses.add(Host.address("Main St", "Springfield"));
		fix(32.5, 34.75);
		assertEquals(32.5, LocationHelper.lat, 0);
		assertEquals(34.75, LocationHelper.lon, 0);
		// The address is the geocoder's feature name, street and city joined by commas.
		assertEquals("12,Main St,Springfield", LocationHelper.address);

		Host.sent.clear();
		fire(nextAlarm());
		// With a known location, the text drops the angel's name and adds the address and a maps
		// link that carries lat,lon twice.
		assertEquals(Collections.singletonList(
				"0501: Help\n At: 12,Main St,Springfield\n http://maps.google.com/maps?ll=32.5,34.75&q=32.5,34.75"),
				Host.sent);
	}

	@Test
	public void backgroundLocationReachesLocationReceiver() {
		Host.Geo.addresses.add(Host.address("Main St", "Springfield"));
		// Robolectric does not run started services, so the intent this call starts is taken from
		// the queue, and the service is built from it by hand.
		service.get().startNewLocRec();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundLocationService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		fix(31.75, 35.25);
		assertEquals(31.75, LocationReceiver.lat, 0);
		assertEquals(35.25, LocationReceiver.lon, 0);
		assertEquals("12,Main St,Springfield", LocationReceiver.address);

		// An update that carries no location, such as one on availability alone, keeps the last fix.
		app.sendBroadcast(new Intent(app, LocationReceiver.class).putExtra("available", false));
		ShadowLooper.idleMainLooper();
		assertEquals(31.75, LocationReceiver.lat, 0);
		assertEquals("12,Main St,Springfield", LocationReceiver.address);
	}
}
