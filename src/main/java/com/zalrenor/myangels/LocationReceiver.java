/*
 * Receiver that takes location updates delivered as broadcasts and keeps the latest latitude,
 * longitude and geocoded address in static fields. It has its own copy of the geocoding code,
 * which uses the receiver's context, so it needs no LocationHelper instance. Until the first
 * update the coordinates are 0 and the address is null, unlike the -1 markers in LocationHelper.
 */
package com.zalrenor.myangels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import java.util.List;
import java.util.Locale;

public class LocationReceiver extends BroadcastReceiver {
	public static double lat;
	public static double lon;
	public static String address;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Expects the location under this extra key. An update that carries none keeps the last location.
		Location location = intent.getParcelableExtra("com.google.android.location.LOCATION");
		if (location == null) return;
		Log.d("New Location Reciver", "location " + location.toString());
		lat = location.getLatitude();
		lon= location.getLongitude();
		// onReceive runs on the main thread, so it waits here until the geocoder lookup returns.
		address = getAddressByCord(lat,lon,context);
	}
	

	/**
	 * Builds the same comma-joined text as LocationHelper.getAddressByCord: "Waiting for Location"
	 * when there is no result, and the empty string after an exception.
	 */
	public static String getAddressByCord(double lat, double lon,Context context) {

		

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
