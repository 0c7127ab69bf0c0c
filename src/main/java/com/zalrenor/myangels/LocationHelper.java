/*
 * Tracks the device location through a Play Services LocationClient and publishes it in static
 * fields that services and receivers read without holding an instance. Construction starts an
 * asynchronous connect. onConnected then marks the helper ready and requests high-accuracy
 * updates, and each update stores the latitude, longitude and a geocoded address. The context,
 * client and latest instance are all static, so each new LocationHelper replaces the earlier ones,
 * and the static methods act on the newest.
 */
package com.zalrenor.myangels;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.List;
import java.util.Locale;

public class LocationHelper implements 	GooglePlayServicesClient.ConnectionCallbacks,
		 										GooglePlayServicesClient.OnConnectionFailedListener,
		 										LocationListener,android.location.LocationListener {
	static Context context;
	static LocationHelper lh; 
	static LocationClient mLocationClient;
	public static LocationManager lm;
	public static boolean ready = false;
	public static boolean sentRequest = false;
	int interval;
	/**
	 * lat and lon (latitude and longitude) both -1 mean no fix yet. Senders check both for this value.
	 */
	public static double lat = -1;
	public static double lon = -1;
	public static String address="";
	public static String kthree = "akxmzrfC1yZMwfRlcB5qxTAqk/F3X1Ic53kzI1nKT6xRV6z/By4n3dpcr8";
	
	String TAG = "LocationHelper";
	
	  /**
	   * Stores itself in lh so that disconnectLast can reach this client later. The static client
	   * field is overwritten, so an earlier client is no longer referenced from this class.
	   */
	  public LocationHelper(Context context,int interval) {
		  LocationHelper.context = context;
		  mLocationClient = new LocationClient(context, this, this);
		  mLocationClient.connect();
		  this.interval = interval;
		  lh = this;
		  lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		  
	  }
	  
	  public void startRequest(){
		  // interval comes from the constructor, where AngelService passes its SMS period in
		  // milliseconds, so location updates are requested about as often as texts go out.
		  LocationRequest mLocationRequest = LocationRequest.create();

		  mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		  // Use high accuracy
		  mLocationRequest.setInterval(interval);
		  mLocationRequest.setFastestInterval(1);
		  // Set the fastest update interval to 1 millisecond
		  mLocationClient.requestLocationUpdates(mLocationRequest, this); 
		  sentRequest = true;
	  }

	@Override
	public void onLocationChanged(Location location) {
		// Every update overwrites the shared fields. The geocoder result, which may be an empty
		// string or "Waiting for Location", replaces the previous address.
		lat = location.getLatitude();
		lon = location.getLongitude();
		address = getAddressByCord(lat,lon);
		Log.d(TAG, "Loation has changed "+lat+" " +lon + " address: "+address);
		
	}
	/**
	 * Refreshes lat and lon but not address, so address can lag behind the coordinates.
	 */
	public Location getlastLocation(){
		
		Location l = mLocationClient.getLastLocation();
		lat = l.getLatitude();
		lon = l.getLongitude();
		
		
	
		Log.d(TAG, "last Loation "+lat+" " +lon + " address: "+address);
		return l;
	}
	
	/**
	 * Unlike getlastLocation, this also refreshes address. It uses the client of the most recently
	 * constructed helper.
	 */
	public static Location getlaststaticLocation(){
		
		Location l = mLocationClient.getLastLocation();
		lat = l.getLatitude();
		lon = l.getLongitude();
     	address = getAddressByCord(lat,lon);
		return l;
	}
	public void disconnect(){
		mLocationClient.disconnect();
	}
	
	/**
	 * Disconnects the newest helper's client and clears ready, undoing what onConnected set.
	 */
	public static void disconnectLast(){
		lh.disconnect();
		ready = false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.d(TAG, "Failed to connect");
		
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Log.d(TAG, "Connected...");
		// The update request waits until this callback because requestLocationUpdates needs a
		// connected client.
		ready = true;
		startRequest();
		
		
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "Disconnected...");
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
				
	}
	/**
	 * Reverse-geocodes to at most one result and joins its non-null parts with commas, from
	 * feature name to country. Example: feature 10, street High St, no locality, area Ontario and
	 * country Canada give "10,High St,Ontario,Canada". A null feature name makes the string start
	 * with a comma. No result returns "Waiting for Location", and an exception is printed and
	 * yields the empty string. The Geocoder uses the static context set by the constructor.
	 */
	public static String getAddressByCord(double lat, double lon) {

		String addressReal = "";
		try {
			Geocoder geo = new Geocoder(context, Locale.getDefault());
			List<Address> addresses = geo.getFromLocation(lat,
					lon, 1);
			if (addresses.isEmpty()) {
					return "Waiting for Location";
				
			} else {
				if (addresses.size() > 0) {
					if (addresses.get(0).getFeatureName() != null)
						addressReal = addressReal
								+ addresses.get(0).getFeatureName();
					if (addresses.get(0).getThoroughfare() != null)
						addressReal = addressReal + ","
								+ addresses.get(0).getThoroughfare();
					if (addresses.get(0).getLocality() != null)
						addressReal = addressReal + ","
								+ addresses.get(0).getLocality();
					if (addresses.get(0).getAdminArea() != null)
						addressReal = addressReal + ","
								+ addresses.get(0).getAdminArea();
					if (addresses.get(0).getCountryName() != null)
						addressReal = addressReal + ","
								+ addresses.get(0).getCountryName();
				}
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}

		return addressReal;
	}

}
