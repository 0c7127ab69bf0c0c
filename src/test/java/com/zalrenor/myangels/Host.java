/*
 * device() resets every shared list, flag and app static and sets up telephony, Play services and
 * contacts, so each test calls it first. launch() then brings MainActivity up on that device. The
 * shadows and the contacts provider read and write the static lists here, which tests fill before
 * acting and check afterwards.
 */
package com.zalrenor.myangels;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's part in the tests: SMS capability and an SMS stack that records what is sent, Play services,
 * the contacts provider and the geocoder. Tests that use it run with @Config(shadows = {Host.Sms.class,
 * Host.Geo.class}).
 */
final class Host {
	/** Every SMS sent, as "number: text". */
	static final List<String> sent = new ArrayList<String>();
	/** Contacts with a mobile number: id to {name, number}. */
	static final Map<String, String[]> mobiles = new HashMap<String, String[]>();

	static Application device() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsSmsCapable(true);
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Installed so that launches find Play services; MainActivityTest deletes the package
		// again to reach the missing-services dialog.
		shadowOf(app.getPackageManager()).installPackage(playServices);
		// Registers the contacts provider below under the contacts authority, so the app's contact
		// queries land in Contacts.query.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		sent.clear();
		mobiles.clear();
		Sms.multipartThrows = false;
		Geo.addresses.clear();
		// The app keeps its state in statics, which outlive one test in the same JVM.
		MainActivity.mIsPremium = false;
		IabHelper.boughtByTest.clear();
		LocationHelper.lat = LocationHelper.lon = -1;
		LocationHelper.address = "";
		LocationHelper.ready = false;
		// Opens the data source on this application, so tests can add angels before any activity
		// exists.
		ServiceDataSource.open(app);
		return app;
	}

	static MainActivity launch() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idles so that work the activity posts during setup, such as toasts and dialogs, has run
		// before the test looks.
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The last hit that the analytics stand-in logged. */
	static String lastHit() {
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("EasyTracker");
		// Throws IndexOutOfBoundsException when nothing has been logged under that tag.
		return hits.get(hits.size() - 1).msg;
	}

	static Address address(String street, String city) {
		Address a = new Address(java.util.Locale.US);
		// Feature name 12 becomes the first part of the "12,Main St,Springfield" address the tests
		// expect.
		a.setFeatureName("12");
		a.setThoroughfare(street);
		a.setLocality(city);
		return a;
	}

	@Implements(SmsManager.class)
	public static class Sms extends ShadowSmsManager {
		static boolean multipartThrows;

		/** A SIM in the first slot, so that the framework's divideMessage asks no telephony service. */
		@Implementation
		protected int getSubscriptionId() {
			return 1;
		}

		@Implementation
		protected void sendMultipartTextMessage(String destination, String scAddress, ArrayList<String> parts,
				ArrayList<android.app.PendingIntent> sentIntents, ArrayList<android.app.PendingIntent> deliveryIntents) {
			// SmsTest sets this to make the multipart path throw, which drives the app into its
			// chunked fallback.
			if (multipartThrows)
				throw new NullPointerException("this device's SMS stack");
			// Parts are joined with no separator, so one multipart send is recorded as a single
			// entry holding the whole text.
			sent.add(destination + ": " + String.join("", parts));
		}

		@Implementation
		protected void sendTextMessage(String destination, String scAddress, String text,
				android.app.PendingIntent sentIntent, android.app.PendingIntent deliveryIntent) {
			// Single sends are recorded one per call, which is how each chunk of the fallback
			// shows up.
			sent.add(destination + ": " + text);
		}
	}

	@Implements(Geocoder.class)
	public static class Geo {
		static final List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Ignores the coordinates and maxResults and returns a copy of the test's list, which
			// is empty until a test adds an address.
			return new ArrayList<Address>(addresses);
		}
	}

	public static class Contacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Expects selectionArgs to hold the contact id, then the phone type; only a mobile
			// type for a known id yields a row, with the number before the name.
			MatrixCursor cursor = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
			String[] contact = mobiles.get(args[0]);
			if (contact != null && args[1].equals(String.valueOf(Phone.TYPE_MOBILE)))
				cursor.addRow(new Object[] {contact[1], contact[0]});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
