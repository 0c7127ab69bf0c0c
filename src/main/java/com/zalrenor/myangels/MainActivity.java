/*
 * Hosts the app's one screen: it stacks three fragments (main list, settings, about) and shows one
 * at a time, adds contacts as angels through the system contact picker, texts them, stops the
 * scheduled alarm run, and puts more than three angels behind an in-app purchase. On creation it
 * checks Play services and location providers, then starts billing setup, whose callback queries
 * the inventory and sets the static mIsPremium. The shared preference flag under AngelService.run
 * decides both whether the stop button is visible and whether settings may open. Billing calls
 * need setup first, so purchasePremium runs setup itself whenever isPlayStartUp is false.
 */
package com.zalrenor.myangels;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;

import java.util.List;
import java.util.Locale;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Fragments
     */
    public static String sharedPreferences = "ANGELS";
    /**
     * Indexes into fragments; onCreate and showFragment loop over 0..2, so these must stay in line
     * with the array length of 3.
     */
    public static int MAINSCREEN = 0;
    public static int SETTINGS = 1;
    public static int ABOUT = 2;

    /**
     * Assigned only by setLang, from the default locale's display language.
     */
    public static boolean hebrew = false;
    /**
     * Static, so it outlives this activity instance; it is set from the inventory query in
     * checkPremium and on a successful purchase, and checkPurshase reads it to decide whether a
     * fourth angel may be added.
     */
    public static boolean mIsPremium = false;
    /**
     * Set by checkGooglePlay on every check, including the repeat checks from onResume.
     */
    public static boolean haveGooglePlay = false;
    /**
     * Play-services dialog built once by setUpAlertBuilder; it must exist before checkGooglePlay
     * shows it, and onResume tests isShowing on it so the dialog is not raised a second time while
     * open.
     */
    public AlertDialog ad;

    /**
     * Lives inside the main screen fragment's view; it is visible only while the run flag is
     * stored as true.
     */
    public RelativeLayout stopButton;

    /**
     * Filled from the layout in onCreate; showFragment shows one entry and hides the others in a
     * single transaction.
     */
    private Fragment[] fragments = new Fragment[3];

    IabHelper mHelper;
    Menu menu;

    String TAG = "MainActivity";
    /**
     * True only after startSetup has reported success; setup failure and onDestroy clear it.
     * purchasePremium uses it to choose between launching the purchase directly and running setup
     * first.
     */
    public boolean isPlayStartUp = false;
    /**
     * premiumSKU
     */
    String SKU_MOREANGELS = "7500";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Starts a crash-reporting session that onDestroy flushes and closes.
        BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

        // Must run before checkGooglePlay, which shows the field ad and would hit a null dialog if
        // it had not been built yet.
        setUpAlertBuilder();

        // On success this also runs the location-provider check; on failure that check waits for
        // the user to press OK in the Play alert.
        checkGooglePlay();

        /**
         * IABHelper
         */
        mHelper = new IabHelper(this, getkey() + "YOUR_PUBLIC_KEY_PART");
        // Setup is asynchronous, so mIsPremium stays false until the setup callback and the
        // inventory query that follows it have both finished.
        startInAppBilling();


        /**
         * Fragments
         */
        FragmentManager fm = getSupportFragmentManager();
        // The three fragments are declared in the activity layout and found by id, not created
        // here.
        fragments[MAINSCREEN] = fm.findFragmentById(R.id.mainScreen);
        fragments[SETTINGS] = fm.findFragmentById(R.id.settings);
        fragments[ABOUT] = fm.findFragmentById(R.id.about);

        // Hides all three in one transaction so that none is visible until showFragment chooses
        // one.
        FragmentTransaction transaction = fm.beginTransaction();
        int i;
        for (i = 0; i < fragments.length; i++) {
            transaction.hide(fragments[i]);
        }
        // Each popBackStack call removes a single entry, so calling it once per counted entry
        // clears any back stack left from a restored state.
        int backStackSize = fm.getBackStackEntryCount();
        for (i = 0; i < backStackSize; i++) {
            fm.popBackStack();
        }
        transaction.commit();
        // No back-stack entry, so Back from the main screen leaves the activity.
        showFragment(MAINSCREEN, false);


        /**
         * Load Angels
         */
        ServiceDataSource.open(this);
        ((MainScreen) fragments[MAINSCREEN]).loadAngels();

        /**
         * Stop Button
         */
        stopButton = (RelativeLayout) ((MainScreen) fragments[MAINSCREEN]).getView().findViewById(R.id.stopLay);
        // This activity handles the click; onClick compares the clicked view with stopButton.
        stopButton.setOnClickListener(this);

        /**
         * Setting the stopButton Up
         */
        SharedPreferences sp = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
        // Hidden unless the run flag is stored as true; onResume and onResumeFragments work this
        // out again on every return.
        if (!sp.getBoolean(AngelService.run, false)) {
            stopButton.setVisibility(View.GONE);
        }
    }

    //================================================================================================================
    //================================================================================================================
    //========================================== INAPPDIALOG =========================================================
    //================================================================================================================
    //================================================================================================================


    /**
     * onCreate => startInAppBilling => startSetup(mIabHelper which then set isPlayStartUp to true) + verifies that the user is premium.
     * onClick => purshase() => check if isPlayStartUp. If it does proceed to launch the purshase. else we call
     * startInAppBillingAndPurchase() which starts the process and set isPlayStartUp to true then it launches to purshase.
     */

    /**
     * START THE PLAY BUSINESS
     */

    public void startInAppBilling() {

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    isPlayStartUp = false;
                    Log.d(TAG, "Problem setting up In-app Billing: " + result);
                } else {
                    isPlayStartUp = true;
                    // The inventory is queried only after a successful setup, because the helper
                    // cannot query before setup has finished.
                    checkPremium();
                }

            }
        });
    }

    /**
     * STARTS THE PLAY BUSINESS IF IT NEVER HAPPEN BEFORE AND PURCHSE IF IT ALREADY HAPPEN.
     */

    public void startInAppBillingAndPurchase() {

        // Same setup as startInAppBilling, but success leads straight into purchasePremium;
        // isPlayStartUp is true by then, so that call reaches launchPurchaseFlow instead of coming
        // back here.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    isPlayStartUp = false;
                    Log.d(TAG, "Problem setting up In-app Billing than purchase: " + result);
                } else {
                    isPlayStartUp = true;
                    purchasePremium();
                }
            }
        });
    }

    //================================================================================================================
    //================================================================================================================
    //========================================== ONCREATE DIALOG =====================================================
    //================================================================================================================
    //================================================================================================================

    /**
     * Check if Location Services are enable on the device.
     * if not, trigger an alert with a simple explanation and a chance to go in and enable it or cancel
     */

    public void checkLocationServicesEn() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The dialog appears only when both the network and the GPS provider are off; either one
        // being enabled is enough to skip it.
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            AlertDialog.Builder bildr = new AlertDialog.Builder(this);
            bildr.setMessage(getString(R.string.LocationMessage))
                    .setTitle(getString(R.string.LocationTitle))
                    .setPositiveButton(getString(R.string.LocationOK), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Opens the system location settings; nothing here checks the
                            // providers again when the user comes back.
                            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getString(R.string.LocationClose), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // This local dialog shadows the field ad, so the isShowing check in onResume looks
            // only at the Play dialog.
            AlertDialog ad = bildr.create();

            ad.show();

        }
    }

    // Setting up the Google Service Alert
    public void setUpAlertBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.GoogleMessage))
                .setTitle(getString(R.string.GoogleTitle))
                .setPositiveButton(getString(R.string.GoogleOK), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        // Opens the Play services store page, and the location check still runs
                        // right after.
                        startActivity(browserIntent);
                        checkLocationServicesEn();
                    }
                })
                .

                        setNegativeButton(getString(R.string.GoogleClose), new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.cancel();
                                // Declining the Play services prompt finishes the activity through
                                // desApp.
                                desApp();
                            }
                        }

                );
        // Create the AlertDialog object
        ad = builder.create();
    }

    /**
     * Check if the user has Google Play services installed in their device.
     */
    public void checkGooglePlay() {
        // Any result other than SUCCESS, whether missing, outdated or disabled, is handled the
        // same way and shows the alert.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MainActivity.this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Google Play Services is not available.
            haveGooglePlay = false;
            // Tapping outside does not dismiss it, so the user has to choose one of the two
            // buttons.
            ad.setCanceledOnTouchOutside(false);
            ad.show();
        } else {
            haveGooglePlay = true;
            // The location check runs here only when Play services are present; otherwise it runs
            // after OK in the alert.
            checkLocationServicesEn();
        }
    }

    //========================================== Set Hebrew ==========================================
    public void setLang() {
        Log.d("Lang", Locale.getDefault().getDisplayLanguage());
        hebrew = Locale.getDefault().getDisplayLanguage().equals("\ufffd\ufffd\ufffd\ufffd\ufffd");
    }


    /**
     * Closes the application entirely.
     */
    public void desApp() {
        Log.d("OnDes", "Called");
        // Finishes only this activity; onDestroy then disposes the billing helper and closes the
        // crash session.
        this.finish();
    }


    //========================================== KEY =================================================
    public String getkey() {
        String key = Settings.kone + AngelService.ktwo + LocationHelper.kthree + AUtil.getk() + About.kfour;
        return key;
    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================ InApppurchase==========================================
    //==============================================================================================================
    //==============================================================================================================

    /**
     * Checks with google store if the user bought the premium version.
     * Effect the ActionBarIcon accordingly
     */


    public void checkPremium() {

        /**
         * Checking if the user already bought the Premium Version.
         */
        mHelper.flagEndAsync();
        // Runs once the asynchronous inventory query finishes, possibly after the options menu has
        // already been drawn.
        IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                // On failure mIsPremium keeps its earlier value and the icon is not refreshed.
                if (result.isFailure()) {
                    // handle error
                    ToastIt("Could not check if you have purchased", true);
                    Log.d("billing", "Could not check if you have purchased");
                    return;
                }
                // Premium means the inventory holds a purchase of SKU_MOREANGELS; that ownership
                // lifts the three-angel limit in checkPurshase.
                mIsPremium = inventory.hasPurchase(SKU_MOREANGELS);
                if (mIsPremium) {
                    ToastIt(getString(R.string.yesPremium), true);
                    Log.d("billing", "premium");
                } else {
                    ToastIt(getString(R.string.noPremium), true);
                    Log.d("billing", "not premium");
                }

                // Refreshes the action bar icon; it does nothing if onPrepareOptionsMenu has not
                // yet stored the menu.
                updateUI();
            }
        };
        // Returns at once; the result arrives later through the listener.
        mHelper.queryInventoryAsync(mGotInventoryListener);

    }

    /**
     * shortt true gives LENGTH_SHORT and false gives LENGTH_LONG.
     */
    public void ToastIt(String s, boolean shortt) {
        if (shortt)
            Toast.makeText(MainActivity.this, s, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(MainActivity.this, s, Toast.LENGTH_LONG).show();
    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================ Fragments ========================================== FRAGMENTS
    //==============================================================================================================
    //==============================================================================================================

    /**
     * Move to a desired Fragment.
     *
     * @param fragmentIndex get the index value of a desired fragment.
     * @param addToBackStack
     */

    private void showFragment(int fragmentIndex, boolean addToBackStack) {

        // Settings cannot be opened while the run flag is set; the user gets a toast and the
        // current fragment stays on screen.
        if (fragmentIndex == SETTINGS) {
            SharedPreferences sp = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
            if (sp.getBoolean(AngelService.run, false)) {
                ToastIt(getString(R.string.settingsWhileRunning), true);
                return;
            }
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        int i;
        for (i = 0; i < fragments.length; i++) {
            if (i == fragmentIndex) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        // Going back to the main screen empties the back stack, so Back afterwards does not bring
        // settings or about up again.
        if (fragmentIndex == MAINSCREEN) {
            FragmentManager manager = getSupportFragmentManager();
            int backStackSize = manager.getBackStackEntryCount();
            for (i = 0; i < backStackSize; i++) {
                manager.popBackStack();
            }
        }
        // Settings and about pass true, so Back returns to the main screen; onCreate passes false.
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Create the action bar items.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Triggers the PrepareOptionsMenu with the proper ActionBarIcon.
     */

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Keeps the menu so that updateUI, which billing callbacks also call, can change the
        // premium icon; until this runs menu is null and updateUI does nothing.
        this.menu = menu;
        updateUI();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Adding an angel opens the contact picker only when checkPurshase allows another angel.
        if (id == R.id.action_plus) {

            // False means the limit was reached and a purchase has been started instead; returning
            // true marks the click as handled without opening the picker.
            if (!checkPurshase()) {

                return true;
            }

            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                    ContactsContract.Contacts.CONTENT_URI);
            // Request code 1 is the one onActivityResult matches to read the picked contact.
            startActivityForResult(contactPickerIntent, 1);
        }
        if (id == R.id.action_settings) {
            /**
             * Go to Settings
             */
            showFragment(SETTINGS, true);
        }

        if (id == R.id.freepremium) {

            // purchasePremium returns at once when the user is already premium, so this item does
            // nothing after purchase.
            purchasePremium();

        }
        if (id == R.id.menuAbout) {
            /**
             * Go to About
             */
            showFragment(ABOUT, true);
        }
        if (id == R.id.menuCalm) {
            /**
             * Send Calm Message
             */
            showAreYouSure();
        }
        if (id == R.id.share) {
            /**
             * Share the app
             */
            share();

        }


        // Every item, handled or not, still reaches the superclass.
        return super.onOptionsItemSelected(item);
    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================ Analytics ========================================== SEND IT
    //==============================================================================================================
    //==============================================================================================================

    public void trackAction(String event, String label) {
        // Sends an event under the fixed category "actions" with no value; trackAction is used for
        // shares and for each added angel.
        EasyTracker easyTracker = EasyTracker.getInstance(this);

        // MapBuilder.createEvent().build() returns a Map of event fields and values  that are set and sent with the hit.
        easyTracker.send(MapBuilder
                        .createEvent("actions",     // Event category (required)
                                event,  // Event action (required)
                                label,   // Event label
                                null)            // Event value
                        .build()
        );


    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================ ActionBar Methods ========================================== INAPPBILLING
    //==============================================================================================================
    //==============================================================================================================


    // Fire the implicit intent for sharing

    private void share() {
        trackAction("share", "share");

        String shareBody = getString(R.string.body);
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.subject));
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        // A chooser lets the user pick any app that accepts plain-text ACTION_SEND.
        startActivity(Intent.createChooser(sharingIntent, "share it"));

    }

    private boolean checkPurshase() {

        boolean canIadd = true;
        // With 0, 1 or 2 stored angels this returns true; with 3 or more and no premium it returns
        // false and starts the purchase flow.
        if ((ServiceDataSource.getAllAngels().size() >= 3) && !mIsPremium) {
            Log.d("mIsPremium", String.valueOf(mIsPremium));
            canIadd = false;
            purchasePremium();
        }
        return canIadd;
    }

    /**
     * Try to purchase a premium version of the software.
     */

    public void purchasePremium() {

        // Nothing to buy when premium is already known.
        if (mIsPremium) {
            return;
        }

        // Setup has not succeeded yet, so it is run first and its callback calls this method
        // again.
        if (!isPlayStartUp) {

            startInAppBillingAndPurchase();

        }

        else {

            // Excecute Purchase

        /**
         * mIabHelper is the billing helper.
         * We first verify that the user didn't do other transaction
         */

            if (mHelper != null) {
                // Clears the helper's in-progress flag so that launching a purchase is not refused
                // because an earlier async operation is still marked as running.
                mHelper.flagEndAsync();
            }
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    // On failure, cancellation included, premium stays unchanged and only an error
                    // toast is shown.
                    if (result.isFailure()) {
                        Log.d(TAG, "Error purchasing: " + result);
                        ToastIt(getString(R.string.errorPusrchasing), true);
                        return;
                    } else if (purchase.getSku().equals(SKU_MOREANGELS)) {
                        // mark premium and update the UI
                        Log.d(TAG, "success purchasing");
                        // Premium is set only when the bought SKU matches SKU_MOREANGELS.
                        mIsPremium = true;
                        ToastIt(getString(R.string.successPusrchasing), true);
                        updateUI();
                    }
                }
            };

            // Request code 666 must match the check in onActivityResult, which passes the result
            // on to handleActivityResult; the last argument is the payload string sent with the
            // purchase.
            mHelper.launchPurchaseFlow(this, SKU_MOREANGELS, 666,
                    mPurchaseFinishedListener, "helloMaster");

            // Shown right after launching, before the purchase result is known.
            ToastIt(getString(R.string.waitForIt), true);

        }
    }

    /**
     * Sets the premium version if the user bought it and changes the relevant ActionBarIcon accordingly.
     */

    public void updateUI() {

        // menu is null until the first onPrepareOptionsMenu, so earlier calls change nothing.
        if (menu != null) {
            if (mIsPremium)
                menu.findItem(R.id.freepremium).setIcon(R.drawable.ic_action_important);
            else menu.findItem(R.id.freepremium).setIcon(R.drawable.ic_action_not_important);

        }

    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================"I"m OK! my bad..." ========================================== I"M OK
    //==============================================================================================================
    //==============================================================================================================


    private void sendCalmMessage() {

        /**
         * Loop angels send calm message
         */
        List<ContactHolder> angels = ServiceDataSource.getAllAngels();
        // The text comes from the "allok" preference and falls back to the literal default when
        // none is stored.
        String text = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE).getString("allok", "I'm OK! my bad...");

        for (int i = 0; i < angels.size(); i++) {
            Sms.send(angels.get(i).number, (angels.get(i).name + " " + text), MainActivity.this);

        }


        Toast.makeText(MainActivity.this, getString(R.string.sentallokmessage), Toast.LENGTH_SHORT).show();
    }


    public void showAreYouSure() {

        List<ContactHolder> angels = ServiceDataSource.getAllAngels();
        // With no angels only a toast appears and no confirmation dialog is built.
        if (angels.size() == 0) {
            ToastIt(getString(R.string.noAngels), true);
        } else {


            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.sendallokmessage))
                    .setMessage(getString(R.string.areyousureallok))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Messages go out only after the user confirms.
                            sendCalmMessage();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });

            AlertDialog ad = builder.create();
            ad.show();

        }
    }

    //==============================================================================================================
    //==============================================================================================================
    //============================================END OF APP METHODS ========================================== APP
    //==============================================================================================================
    //==============================================================================================================

    /**
     * Stopping the instance of the Service
     */

    private void stopProcess() {
        Log.d("MyAngels", "Stoping proccess...");

        // The location helper is disconnected only when its ready flag is set; the rest of the
        // stop runs either way.
        if (LocationHelper.ready) {
            LocationHelper.disconnectLast();
        }

        // Alarm cancel, flag reset and button hiding happen in continueStopProc.
        continueStopProc();
    }

    /**
     * Stopping the instance of the Service
     */

    public void continueStopProc() {

        /**
         * Stop the AlarmManager
         */
        Intent myIntent = new Intent(this, AngelAlarmReciver.class);
        // AlarmManager.cancel removes only alarms whose PendingIntent matches this one by
        // component and action, so the receiver class and the action "next" have to match the ones
        // used where the alarm is scheduled.
        myIntent.setAction("next");
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, myIntent, 0);
        alarmManager.cancel(pendingIntent);

        /**
         * Setting run to false in the SharedPref.
         */
        SharedPreferences sp = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
        // commit writes synchronously, so the flag is cleared before the button is hidden and
        // before settings are opened again.
        sp.edit().putBoolean(AngelService.run, false).commit();

        /**
         * GONE the Stop Button
         */
        stopButton.setVisibility(View.GONE);

    }


    /**
     * on getting result from another app =>ContactsContract
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // check whether the result is ok
        if (requestCode == 666) {
            // Only a RESULT_OK purchase result goes to the helper; any other result falls through
            // to the requestCode 1 check, which does not match, so nothing further happens.
            if (resultCode == Activity.RESULT_OK) {

                mHelper.handleActivityResult(requestCode, resultCode, data);
                return;
            }
        }

        if (requestCode == 1) {
            // Check for the result
            if (resultCode == Activity.RESULT_OK) {
                // get the result
                String number = "-1";
                // "-1" marks that no mobile number was found; the check further down relies on
                // this value.
                String name = "-1";
                Uri result = data.getData();

                ContentResolver cr = getContentResolver();
                // The last path segment of the picked contact URI is the contact id used both for
                // the query and as the angel key.
                String id = result.getLastPathSegment();
                // Asks only for the contact's mobile-type phone rows; when there are several, only
                // the first row is read.
                Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        "contact_id = ? AND " + ContactsContract.CommonDataKinds.Phone.TYPE + " = ? ",
                        new String[]{id, String.valueOf(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)}, null);

                int phoneIdx = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);


                if (cur.moveToFirst()) {
                    number = cur.getString(phoneIdx);

                    name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));

                }
                cur.close();

                // Duplicates are detected by contact id, so picking the same contact twice adds
                // nothing and only shows a toast.
                if (!ServiceDataSource.isAnAngel(id)) {
                    if (number.equals("-1")) {
                        Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.nocellphonemessage), Toast.LENGTH_SHORT).show();
                        ((MainScreen) fragments[MAINSCREEN]).loadAngels();
                    } else {
                        // Stored before the list is reloaded below, so the new row appears at
                        // once.
                        ServiceDataSource.addAngel(new ContactHolder(id, name, number));
                        Toast.makeText(MainActivity.this, MainActivity.this.getString(R.string.addedmessage) + (name + " " + number), Toast.LENGTH_SHORT).show();

                        // The new angel is texted straight away to tell them they were added.
                        sendYourAnAngel(name, number);
                    }


                } else {
                    Toast.makeText(this, (name + " " + number + getString(R.string.alreadyanangelmessage)), Toast.LENGTH_SHORT).show();
                }
                /**
                 * Load the Angels between the LinearLayout
                 */
                ((MainScreen) fragments[MAINSCREEN]).loadAngels();
            }
        }
    }

    /**
     * The Sender message to the just added Angel.
     *
     * @param name
     * @param number
     */

    private void sendYourAnAngel(String name, String number) {

        // The analytics label is the added phone number.
        trackAction("AddedAngel", number);
        // Message format is the name, the fixed "added you" text, a dash and the share body.
        String message = (name + " " + getString(R.string.iHaveAddedyou) + " - " + getString(R.string.body));

        Sms.send(number, message, MainActivity.this);
    }

    @Override
    public void onClick(View v) {
        // Other views registered with this listener are ignored.
        if (v == stopButton) {
            stopProcess();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics activity tracking is started here and stopped in onStop, matching the activity
        // lifecycle.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        SharedPreferences sp = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
        // The run flag may have changed while the activity was in the background, so visibility is
        // worked out again here.
        if (!sp.getBoolean(AngelService.run, false)) {
            stopButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mHelper != null) {
            try {
                // Disposing ends the billing connection; isPlayStartUp is cleared so that a new
                // helper would have to run setup again.
                mHelper.dispose();
                isPlayStartUp = false;
            } catch (IllegalArgumentException ex) {
                // An IllegalArgumentException from dispose is only printed, so that teardown still
                // carries on.
                ex.printStackTrace();
            }
        }
        // Nulled so that the null checks around flagEndAsync and in this method see that no helper
        // is left.
        mHelper = null;

        // Flushes pending crash data before the session is closed.
        BugSenseHandler.flush(this);
        BugSenseHandler.closeSession(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        super.onResumeFragments();
        // The Play check runs again on each resume so that changes made in the store take effect,
        // but not while its alert is already on screen.
        if (!ad.isShowing()) {
            checkGooglePlay();
        }
        SharedPreferences sp = getSharedPreferences(sharedPreferences, Context.MODE_PRIVATE);
        // Same visibility rule as in onCreate and onResumeFragments, applied on every resume.
        if (!sp.getBoolean(AngelService.run, false)) {
            stopButton.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.VISIBLE);
        }
    }


}
