/*
 * Receiver that keeps the alert cycle going. Each time the alarm fires, it reads the shared
 * preferences. While the running flag set by AngelService is true, it texts every stored contact
 * and schedules the next alarm. Once the flag is false, a firing sends nothing and schedules
 * nothing, so the chain of alarms ends. Coordinates and address come from LocationHelper's static
 * fields, which hold whatever fix that class last stored.
 */
package com.zalrenor.myangels;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;

import java.util.List;

public class AngelAlarmReciver extends BroadcastReceiver {
	public static boolean doit =true;
	Context context;
	SharedPreferences sp;
	int numberOFPressess = 0;
	long lastTimePressed = 0;

	String TAG = "AngelAlarmReciver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BugSenseHandler.initAndStartSession(context, "YOUR_BUGSENSE_API_KEY");
		Log.d(TAG, "Recived Intent - "+intent.getAction());
		
		this.context = context;
		sp = context.getSharedPreferences(MainActivity.sharedPreferences,Context.MODE_PRIVATE);
		// tbs holds seconds between messages, default 30. It is converted to milliseconds in the
		// next step, so 30 schedules the next alarm 30000 ms ahead.
		int timeBetweenSms = sp.getInt("tbs", 30);
		boolean isrunning = sp.getBoolean(AngelService.run, false);
		
		if(isrunning)sendAngelsSms(timeBetweenSms*1000);
		else{
			Log.d(TAG, "Stoped Running");
		}

		BugSenseHandler.flush(context);
		BugSenseHandler.closeSession(context);
		
	}
	
	public void sendAngelsSms(int every){
		
		double lon = LocationHelper.lon;
		double lat = LocationHelper.lat;
		
		String sendText = sp.getString("sms", "Message ");
		ServiceDataSource.open(context);
		List<ContactHolder> angels= ServiceDataSource.getAllAngels();
		// Send Text messages
		Log.d(TAG, "Sending texts every "+String.valueOf(every));
		for(int i = 0;i<angels.size();i++){
			// Both coordinates still at -1 means no fix yet. In that case a plain text starting
			// with the contact's name is sent. Otherwise the text goes out with the coordinates
			// and the last geocoded address.
			if(lon ==-1&&lat== -1){
				
				Sms.send(angels.get(i).number, angels.get(i).name+" "+sendText,context);
				
			}else{
				
				Sms.sendAndLocation(angels.get(i).number, sendText, lon, lat,LocationHelper.address);
				
			}
		}
		
	// Set Next run
		runNextService(every);
	}
	
	public void runNextService(int when){
		long time = when+System.currentTimeMillis();
		Log.d(TAG, "Setting next Alarm "+String.valueOf(when));
		
	Intent intentAlarm = new Intent(context, AngelAlarmReciver.class);
	intentAlarm.setAction("next");
	// The action, data URI, target class and request code 0 all match the alarm AngelService sets.
	// Because of that, getBroadcast with FLAG_UPDATE_CURRENT returns the same PendingIntent, and
	// set replaces any pending alarm instead of adding a second one.
	intentAlarm.setData(Uri.parse("uri::sss"));
	AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(context, 0,intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));
	
	ComponentName receiver = new ComponentName(context, AngelAlarmReciver.class);
	PackageManager pm = context.getPackageManager();
	
	// Enables the receiver component so it can take the alarm broadcast even if it had been
	// disabled.
	pm.setComponentEnabledSetting(receiver,
	        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	        PackageManager.DONT_KILL_APP);
	Log.d(TAG, "Finished Setting next Alarm");
	}
	

}
