/*
 * Sends SMS messages through the default SmsManager. Each sender first tries one multipart message
 * built by divideMessage; if that throws NullPointerException it logs the error and falls back to
 * separate texts made by splitInChunks, 50 characters of content each. send also records an
 * analytics event whose action tells which path was taken.
 */
package com.zalrenor.myangels;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.List;

public class Sms {

	
	public static void send(String phoneNumber, String message, Context con) {
		SmsManager sms = SmsManager.getDefault();
		EasyTracker easyTracker = EasyTracker.getInstance(con); 
		
		try {
				
				sms.sendMultipartTextMessage(phoneNumber, null,
				sms.divideMessage(message), null, null);

				
				// Action "normal" marks the multipart path; the catch below reports "null_catch"
				// instead.
				easyTracker.send(MapBuilder.createEvent("send_sms_normal", // Event category (required)
	                    "normal",  		// Event action (required)
	                    "normal",  		// Event label
	                    null)							// Event value
	        .build());

		} catch (NullPointerException e) {
			Log.d("Sms Error", e.toString());
			List<String> lst = splitInChunks(message, 50);
			// Each chunk goes as its own text, so the receiver gets several messages tagged in
			// order.
			for (String str : lst) {
				Log.d("problem, part ", str);
				sms.sendTextMessage(phoneNumber, null, str, null, null);
			}
			easyTracker.send(MapBuilder.createEvent("send_sms_normal", // Event category (required)
		                    "null_catch",  		// Event action (required)
		                    "null_catch",  		// Event label
		                    null)							// Event value
		        .build());
		}
	}
	
	/**
	 * A null place is shown as "N/A". Both the ll and q parts of the link read "lat,lon". Unlike
	 * send(), no analytics event is recorded.
	 */
	public static void sendAndLocation(String phoneNumber, String message, double lon, double lat, String place) {
		// Parameters run lon then lat, but the link writes lat first. Example: lat 32.1, lon 34.8
		// gives ll=32.1,34.8&q=32.1,34.8.
		StringBuilder sb = new StringBuilder();
		sb.append(message+ "\n At: ");
		sb.append( place ==null? "N/A" : place);
		sb.append("\n http://maps.google.com/maps?ll=");
		sb.append(lat);
		sb.append(",");
		sb.append(lon);
		sb.append("&q=");
		sb.append(lat);
		sb.append(",");
		sb.append(lon);
		Log.d("sms", "sb "+ sb.toString());
		Log.d("sms", "phone " + phoneNumber);
		Log.d("problem", String.valueOf(sb.length()) + " " + sb.toString());
		SmsManager sms = SmsManager.getDefault();
		
		ArrayList<String> msg = sms.divideMessage(sb.toString());
		
		
			try {
				sms.sendMultipartTextMessage(phoneNumber, null,
				msg, null, null);

			} catch (NullPointerException e) {
				Log.d("Sms Error", e.toString());
				List<String> lst = splitInChunks(sb.toString(), 50);
				for (String str : lst) {
					Log.d("problem part ", str);
					sms.sendTextMessage(phoneNumber, null, str, null, null);
				}
			}
	
	}
	
	/**
	 * Each piece is prefixed "TAG", a count from 1 and a comma, so it can exceed chunkSize by that
	 * prefix. Example: 120 characters with size 50 gives i = 0, 50, 100 and pieces of 50, 50 and
	 * 20 characters tagged TAG1, TAG2, TAG3. Empty text gives an empty list; chunkSize must be
	 * positive for the loop to advance.
	 */
	public static List<String> splitInChunks(String text, int chunkSize) {
        List<String> result = new ArrayList<String>();
        int length = text.length();
        int cnt = 1;
        for ( int i = 0; i < length; i += chunkSize ){
                result.add("TAG" + (cnt++) +","+ text.substring( i, Math.min( length, i+chunkSize ) ) );
        }
        return result;
    }
	
}
