// Stand-in for Play services' location client, a device service that is not rebuilt here: it hands the work
// on to Android's own LocationManager. connect() answers later on the main looper, as the real client does.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	/** The Intent extra under which a fix reaches a PendingIntent. */
	static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

	private final Context context;
	private final LocationManager manager;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final List<android.location.LocationListener> requests = new ArrayList<android.location.LocationListener>();

	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
			GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
		this.context = context;
		this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.callbacks = callbacks;
		this.failedListener = failedListener;
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
				if (status == ConnectionResult.SUCCESS)
					callbacks.onConnected(null);
				else
					failedListener.onConnectionFailed(new ConnectionResult(status));
			}
		});
	}

	public void disconnect() {
		for (android.location.LocationListener request : requests)
			manager.removeUpdates(request);
		requests.clear();
	}

	public Location getLastLocation() {
		Location best = null;
		for (String provider : manager.getProviders(true)) {
			Location l = manager.getLastKnownLocation(provider);
			// Picks the newest last-known fix among enabled providers instead of a fused location.
			if (l != null && (best == null || l.getTime() > best.getTime()))
				best = l;
		}
		return best;
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		request(request, new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		});
	}

	public void requestLocationUpdates(LocationRequest request, final PendingIntent callbackIntent) {
		request(request, new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				try {
					callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
				} catch (PendingIntent.CanceledException e) {
					manager.removeUpdates(this);
				}
			}
		});
	}

	/**
	 * Unlike Play services, which throws IllegalStateException before onConnected and replaces an
	 * earlier request for the same listener, this needs no connection and each call adds a
	 * registration.
	 */
	private void request(LocationRequest request, android.location.LocationListener listener) {
		// Priorities other than high accuracy fall to the network provider.
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		manager.requestLocationUpdates(provider, request.interval, 0, listener, Looper.getMainLooper());
		requests.add(listener);
	}
}
