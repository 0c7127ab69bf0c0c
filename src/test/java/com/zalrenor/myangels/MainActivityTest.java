/*
 * Checks the main screen through Robolectric's shadows. Each test resets the device in setUp,
 * fills angels, prefs or Host.mobiles, launches MainActivity and drives it by menu clicks, view
 * clicks and dialog buttons. Results are read back from the data source, the ANGELS prefs, the
 * latest toast or dialog, the started-activity queue and Host.sent. IabHelper answers unpaid
 * unless the item is in IabHelper.boughtByTest, so premium depends on that set alone.
 */
package com.zalrenor.myangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.android.trivialdrivesample.util.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 8: the main screen and its action bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Sms.class, Host.Geo.class})
public class MainActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = Host.device();
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("ANGELS", Context.MODE_PRIVATE);
	}

	private static LinearLayout list(MainActivity a) {
		return (LinearLayout) a.findViewById(R.id.container);
	}

	// Simulates choosing a contact: the plus item must start an ACTION_PICK for a result. The
	// reply is a contacts URI ending in the id that keys Host.mobiles.
	private static void pick(MainActivity a, String contactId) {
		shadowOf(a).clickMenuItem(R.id.action_plus);
		Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(a).receiveResult(picker, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/" + contactId)));
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles so that anything the click posted has run before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void launchListsAngelsAndShowsStopOnlyWhileRunning() {
		ServiceDataSource.addAngel("7", "Ann", "0501");
		MainActivity a = Host.launch();
		View row = list(a).getChildAt(0);
		assertEquals("Ann", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("0501", ((TextView) row.findViewById(R.id.number)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.welcome).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.stopLay).getVisibility());
		// With nothing in boughtByTest the inventory holds no purchase, so the launch reports no
		// premium.
		assertEquals(app.getString(R.string.noPremium), ShadowToast.getTextOfLatestToast());

		prefs().edit().putBoolean(AngelService.run, true).commit();
		// The stop bar's visibility is read from the run flag at launch, so a new launch is needed
		// to see the change.
		assertEquals(View.VISIBLE, Host.launch().findViewById(R.id.stopLay).getVisibility());
	}

	@Test
	public void launchWithoutPlayServicesAsksAndCloseEnds() {
		// Removing the package that Host.device installed makes the launch see no Play services.
		shadowOf(app.getPackageManager()).deletePackage("com.google.android.gms");
		MainActivity a = Host.launch();
		AlertDialog play = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.GoogleMessage), shadowOf(play).getMessage().toString());
		play.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The close button ends the activity, not just the dialog.
		assertTrue(a.isFinishing());
	}

	@Test
	public void launchWithLocationOffAsksForLocationSettings() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		MainActivity a = Host.launch();
		AlertDialog location = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.LocationMessage), shadowOf(location).getMessage().toString());
		location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void addAngelStoresListsAndTextsIt() {
		Host.mobiles.put("42", new String[] {"Ann", "0501"});
		MainActivity a = Host.launch();
		// The picked contact is stored, listed and toasted, and gets a welcome SMS made of its
		// name, the added text, a dash and the share body.
		pick(a, "42");
		assertTrue(ServiceDataSource.isAnAngel("42"));
		assertEquals("Ann", ((TextView) list(a).getChildAt(0).findViewById(R.id.name)).getText().toString());
		assertEquals(app.getString(R.string.addedmessage) + "Ann 0501", ShadowToast.getTextOfLatestToast());
		assertEquals("0501: Ann " + app.getString(R.string.iHaveAddedyou) + " - " + app.getString(R.string.body),
				Host.sent.get(0));
	}

	@Test
	public void addAngelRefusesDuplicatesAndContactsWithoutMobile() {
		Host.mobiles.put("42", new String[] {"Ann", "0501"});
		ServiceDataSource.addAngel("42", "Ann", "0501");
		MainActivity a = Host.launch();
		pick(a, "42");
		// A contact already stored is refused with a toast naming it, and nothing is added.
		assertEquals("Ann 0501" + app.getString(R.string.alreadyanangelmessage), ShadowToast.getTextOfLatestToast());

		// Id 43 has no entry in Host.mobiles, so the provider returns no mobile row.
		pick(a, "43");
		assertEquals(app.getString(R.string.nocellphonemessage), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ServiceDataSource.getAllAngels().size());
		assertTrue(Host.sent.isEmpty());
	}

	@Test
	public void fourthAngelNeedsPremium() {
		// Three angels is the free limit, so the next plus needs premium.
		for (int i = 1; i <= 3; i++)
			ServiceDataSource.addAngel("" + i, "A" + i, "050" + i);
		Host.mobiles.put("4", new String[] {"Dan", "0504"});
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.action_plus);
		// IabHelper posts its purchase answer, so idling delivers the failure and its toast.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertEquals(app.getString(R.string.errorPusrchasing), ShadowToast.getTextOfLatestToast());
		assertEquals(3, ServiceDataSource.getAllAngels().size());

		// The purchase only counts for a new launch: pick checks for the picker without idling, so
		// the picker must open at once from the inventory read when the activity starts.
		IabHelper.boughtByTest.add("7500");
		pick(Host.launch(), "4");
		assertEquals(4, ServiceDataSource.getAllAngels().size());
	}

	@Test
	public void deleteAngelAfterConfirming() {
		ServiceDataSource.addAngel("7", "Ann", "0501");
		MainActivity a = Host.launch();
		// A click on the row asks before deleting, and confirm presses the positive button.
		list(a).getChildAt(0).performClick();
		confirm();
		assertTrue(ServiceDataSource.getAllAngels().isEmpty());
		assertEquals(0, list(a).getChildCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.welcome).getVisibility());
	}

	@Test
	public void settingsAreSavedAndTbsIsAtLeast30() {
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.action_settings);
		ShadowLooper.idleMainLooper();
		// isShown is true only when the view and all its parents are visible and attached, so the
		// settings panel is open.
		assertTrue(a.findViewById(R.id.tbs).isShown());
		((EditText) a.findViewById(R.id.sms)).setText("Help me");
		((EditText) a.findViewById(R.id.etAllOk)).setText("All good");
		EditText tbs = (EditText) a.findViewById(R.id.tbs);
		// Values are saved when tbs loses focus, so each entry is bracketed by focusing tbs and
		// then moving focus to the sms field.
		tbs.requestFocus();
		tbs.setText("45");
		a.findViewById(R.id.sms).requestFocus();
		assertEquals(45, prefs().getInt("tbs", 0));
		assertEquals("Help me", prefs().getString("sms", null));
		assertEquals("All good", prefs().getString("allok", null));

		// Values under 30, empty text and non-numeric text are all replaced by 30 in the field and
		// in prefs, each with a warning toast.
		for (String wrong : new String[] {"10", "", "ten"}) {
			tbs.requestFocus();
			tbs.setText(wrong);
			a.findViewById(R.id.sms).requestFocus();
			assertEquals("30", tbs.getText().toString());
			assertEquals(30, prefs().getInt("tbs", 0));
			assertEquals(app.getString(R.string.tbsMustbe), ShadowToast.getTextOfLatestToast());
		}
		// The last analytics hit comes from the final correction, so its label is 30.
		String hit = Host.lastHit();
		assertTrue(hit, hit.contains("action=ChangedSmsTime") && hit.contains("category=actions")
				&& hit.contains("label=30"));
	}

	@Test
	public void settingsAreRefusedWhileRunning() {
		MainActivity a = Host.launch();
		// The run flag is set after launch, so the refusal shows that the flag is read when
		// settings is chosen.
		prefs().edit().putBoolean(AngelService.run, true).commit();
		shadowOf(a).clickMenuItem(R.id.action_settings);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.settingsWhileRunning), ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.tbs).isShown());
	}

	@Test
	public void aboutUsesTheAppFontAndRateOpensTheStore() {
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.menuAbout);
		ShadowLooper.idleMainLooper();
		TextView name = (TextView) a.findViewById(R.id.tv_appname);
		assertTrue(name.isShown());
		// A typeface other than the default shows that the custom font was applied.
		assertNotEquals(Typeface.DEFAULT, name.getTypeface());
		a.findViewById(R.id.rateus).performClick();
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.zalrenor.myangels", rate.getDataString());
	}

	@Test
	public void shareOffersTheSubjectAndBody() {
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.share);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.body), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void imOkTextsEveryAngelAfterConfirming() {
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.menuCalm);
		assertEquals(app.getString(R.string.noAngels), ShadowToast.getTextOfLatestToast());
		// With no angels, the toast takes the place of the confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ServiceDataSource.addAngel("1", "Ann", "0501");
		ServiceDataSource.addAngel("2", "Ben", "0502");
		prefs().edit().putString("allok", "All good").commit();
		shadowOf(a).clickMenuItem(R.id.menuCalm);
		confirm();
		// Each angel gets its name, a space and the allok text, in the order the angels were
		// added.
		assertEquals(java.util.Arrays.asList("0501: Ann All good", "0502: Ben All good"), Host.sent);
		assertEquals(app.getString(R.string.sentallokmessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void premiumStaysUnpaidUntilBought() {
		MainActivity a = Host.launch();
		shadowOf(a).clickMenuItem(R.id.freepremium);
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.errorPusrchasing), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_action_not_important, starIcon(a));

		IabHelper.boughtByTest.add("7500");
		// Premium is read from the inventory at launch, so a new launch is needed after the
		// purchase is marked.
		a = Host.launch();
		assertEquals(app.getString(R.string.yesPremium), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ic_action_important, starIcon(a));
	}

	private static int starIcon(MainActivity a) {
		// Invalidating and idling makes the menu be prepared again, so the icon reflects the
		// current premium state.
		a.invalidateOptionsMenu();
		ShadowLooper.idleMainLooper();
		// Compares the resource the icon drawable was created from, since drawables themselves do
		// not compare by resource.
		return shadowOf(shadowOf(a).getOptionsMenu().findItem(R.id.freepremium).getIcon()).getCreatedFromResId();
	}
}
