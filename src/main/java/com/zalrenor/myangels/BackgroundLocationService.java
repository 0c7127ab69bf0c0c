/*
 * Runs as a sticky background service that connects a Play services location client. Once the
 * connection callback arrives, it requests high-accuracy updates to be broadcast to
 * LocationReceiver. Nothing is requested before onConnected, and failed connections and
 * disconnects are only logged.
 */
package com.zalrenor.myangels;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;

/**
 * Started by AngelService.startNewLocRec. Asks the location client for updates that are broadcast to
 * LocationReceiver.
 */
public class BackgroundLocationService extends Service implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	LocationClient mLocationClient;
	String TAG = "BackgroundLocationService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mLocationClient = new LocationClient(this, this, this);
		mLocationClient.connect();
		// START_STICKY has the system recreate a killed service and call this again, possibly with
		// a null intent, which is never read here.
		return START_STICKY;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "Connected...");
		LocationRequest mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		// With 30 seconds as the wanted interval and 1 ms as the fastest, fixes that come sooner,
		// such as ones other apps cause, are still delivered.
		mLocationRequest.setInterval(30000);
		mLocationRequest.setFastestInterval(1);
		Intent intent = new Intent(this, LocationReceiver.class);
		mLocationClient.requestLocationUpdates(mLocationRequest,
				PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "Disconnected...");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "Failed to connect");
	}
}
