/*
 * Started service that triggers the alert after a rapid series of starts. A start within 500 ms of
 * the previous one counts as a press, and the sixth press in a row triggers sending. The press
 * count and last press time live in shared preferences under nop and ltp, so they last between
 * starts. Once triggered, it sets the running flag, starts a LocationHelper, texts every stored
 * contact and schedules AngelAlarmReciver. That receiver repeats the sending while the flag stays
 * set.
 */
package com.zalrenor.myangels;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;

import java.util.List;

public class AngelService extends Service {
	public static boolean doit =true;
	public static String ktwo = "KCAQEAlxBKW4Tp6p9GwWJtr0HzQ18ZDsk+dZWW08f19YD6an2";
	SharedPreferences sp;
	int numberOFPressess = 0;
long lastTimePressed = 0;
public static String run = "running";
/**
 * Returning null refuses binding, so the service can only be started.
 */
@Override
public IBinder onBind(Intent intent) {
	return null;
}

@Override
public void onStart(Intent intent, int startId) {
	Log.d("WidgetService", "Recived Intent");
	BugSenseHandler.initAndStartSession(getApplicationContext(), "YOUR_BUGSENSE_API_KEY");	
	sp = getApplication().getSharedPreferences(MainActivity.sharedPreferences,MODE_PRIVATE);
	// tbs is stored in seconds and converted here to milliseconds; the default 30 gives 30000.
	int timeBetweenSms = sp.getInt("tbs", 30)*1000;
	int timeBetweenPresses = 500;
	
	boolean isrunning = sp.getBoolean(run, false);
	
	// While a cycle is running, further starts only log, and the press state is left untouched.
	if(isrunning){
		Log.d("WidgetService", "Already Running");
	}else{
	
	Log.d("WidgetService", "Called");

	numberOFPressess = sp.getInt("nop", 0);
	lastTimePressed = sp.getLong("ltp", 0);
	long now =System. currentTimeMillis();
	// A count below 1 means no sequence is in progress, so this start becomes press one and its
	// time is recorded.
	if((numberOFPressess<1)){
			
	sp.edit().putInt("nop", 1).commit();
	sp.edit().putLong("ltp", now).commit();
	Log.d("WidgetService", "first time ");
	}else{
	// Example: presses at 0, 300, 600, 900, 1200 and 1500 ms raise nop from 1 to 6, and the sixth
	// press triggers sending. A gap of 500 ms or more falls to the reset branch below.
	if((now-lastTimePressed <timeBetweenPresses)){
		
		numberOFPressess++;
		if(numberOFPressess > 5){
		
			Log.d("WidgetService", "All ok - checking angles");
		sendSmsAndLocation(timeBetweenSms);
	
		}else{
			// Shows 6 minus the count as the presses still needed, for example 4 after the second
			// press.
			toastNOP(numberOFPressess);
			sp.edit().putInt("nop", numberOFPressess).commit();
			sp.edit().putLong("ltp", now).commit();
		}
	}else
	{
		// The slow press itself is not counted. Both values go back to 0, so the next start begins
		// a new sequence at one.
		Log.d("WidgetService", "Reseting...");
		sp.edit().putInt("nop", 0).commit();
		sp.edit().putLong("ltp", 0).commit();
	}}
	}
		BugSenseHandler.flush(getApplicationContext());
		BugSenseHandler.closeSession(getApplicationContext());
}
/**
 * Only one press toast is kept. The previous one is cancelled before a new one is shown, so fast
 * presses don't queue toasts.
 */
public static Toast toastPress;
private void toastNOP(int nop){
	
	if(toastPress !=null)toastPress.cancel();
	toastPress = Toast.makeText(this,getString(R.string.pressesLeftPart2)+" " +(6-nop) + " " +getString(R.string.pressesLeftPart1), Toast.LENGTH_SHORT);
	
	toastPress.show();
}

/**
 * With no stored contacts it only shows a message. The running flag stays false and no alarm is
 * scheduled.
 */
public void sendSmsAndLocation(int every){
	ServiceDataSource.open(getApplicationContext());
	List<ContactHolder> angels= ServiceDataSource.getAllAngels();
	if(angels.size() <1){ Toast.makeText(getApplicationContext(), getApplication().getString(R.string.noangelsmessage), Toast.LENGTH_LONG).show();
	}else sendAngelsSms(every,angels);
	

}

public void sendAngelsSms(int every,List<ContactHolder> angels){
	Toast.makeText(getApplicationContext(), getApplication().getString(R.string.sendingsmstoangels), Toast.LENGTH_LONG).show();
	// The client connects asynchronously. lat and lon read below hold any earlier fix, or -1 if
	// none yet.
	new LocationHelper(getApplicationContext(),every);
	// Setting the flag before sending makes later starts return early and lets AngelAlarmReciver
	// keep sending on each alarm.
	sp.edit().putBoolean(run, true).commit();
	double lon = LocationHelper.lon;
	double lat = LocationHelper.lat;
	
	String sendText = sp.getString("sms", "Message ");
	
	// Send Text messages
	Log.d("WidgetService", "Sending texts every "+String.valueOf( every));
	for(int i = 0;i<angels.size();i++){
		if(lon ==-1&&lat== -1){
			
			Sms.send(angels.get(i).number, angels.get(i).name+" "+sendText,this);
		}else{
			
			Sms.sendAndLocation(angels.get(i).number, sendText, lon, lat,LocationHelper.address);
		}
	}
	
	// Set Next run
	runNextService(every);
}

/**
 * Builds the same PendingIntent as AngelAlarmReciver.runNextService, so alarms set from either
 * place replace one another.
 */
public void runNextService(int when){
	long time = when+System.currentTimeMillis();
	Log.d("WidgetService", "Setting next Alarm "+String.valueOf(when));
	
Intent intentAlarm = new Intent(this, AngelAlarmReciver.class);
intentAlarm.setAction("next");
intentAlarm.setData(Uri.parse("uri::sss"));
AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT));

ComponentName receiver = new ComponentName(this, AngelAlarmReciver.class);
PackageManager pm = getPackageManager();

pm.setComponentEnabledSetting(receiver,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
Log.d("WidgetService", "Finished Setting next Alarm");
}

public void startNewLocRec(){
	Log.d("new", "calling");
	Intent intent = new Intent(this, BackgroundLocationService.class);
    startService(intent);
}

}
