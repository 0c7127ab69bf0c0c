/*
 * Shows the settings screen and keeps three values in the app's shared preferences: the SMS text,
 * the time between messages and the all-OK text. onCreateView fills each field from its stored
 * value, attaches a listener that writes changes back, and then saves the field's current text at
 * once so storage matches what is shown. The two text fields are saved on every edit, while the
 * time field is saved only when it loses focus, after being raised to at least 30. changeFont then
 * applies the app font to the fields and labels and, for Hebrew, right-aligns one label.
 */
package com.zalrenor.myangels;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class Settings extends Fragment{
	
	EditText sms;
	EditText allOK;
	EditText timeBetweenSms;
	EditText tbPresses;
	
	
	public static String kone =	"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCg";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.settings, container, false);
		
		sms = (EditText) v.findViewById(R.id.sms);
		String s = loadSms();
		// A null result means nothing is stored yet, so the text from the layout stays.
		if (s!=null)
			sms.setText(s);
		
		sms.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				saveSms(s.toString());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		// Saving right away stores the layout's default text on first launch, before the user
		// edits anything.
		saveSms(sms.getText().toString());
		
		
		timeBetweenSms = (EditText) v.findViewById(R.id.tbs);
		int f = loadTps();
		// loadTps returns -1 when no "tbs" value is stored, and then the layout's text is kept.
		if (f!=-1)
			timeBetweenSms.setText(String.valueOf(f));
		
		// Captured here because the focus listener runs later and needs a Context for the tracker.
		final Context c = getActivity();
		
		timeBetweenSms.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Checked only on leaving the field, so partial input while typing is not
				// rejected. Example: "12" gives 12 < 30, so a toast shows and "30" is written back
				// and saved; "abc" throws NumberFormatException and ends the same way.
				if (!hasFocus) {
					EditText et = (EditText)v;
					try {
					int i = Integer.valueOf(et.getText().toString());
					if (i <30) {
						toastIt(R.string.tbsMustbe);
						et.setText("30");
					}
					saveTps(et.getText().toString());
					} catch (NumberFormatException e) {
						toastIt(R.string.tbsMustbe);
						et.setText("30");
						saveTps(et.getText().toString());
					}
					
					// The event label is the field's final text, after any reset to 30.
					EasyTracker easyTracker = EasyTracker.getInstance(c);
					easyTracker.send(MapBuilder.createEvent("actions", // Event category (required)
					                   "ChangedSmsTime",  				// Event action (required)
					                   et.getText().toString(),  	// Event label
					                   null)							// Event value
					               .build());
				}
				
			}
			
		});	
		// saveTps skips empty text, so an empty field leaves any stored value unchanged.
		saveTps(timeBetweenSms.getText().toString());
		
		
		allOK = (EditText) v.findViewById(R.id.etAllOk);
		String allokstring = loadAllOk();
		if (allokstring!=null)
			allOK.setText(allokstring);
		
		allOK.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {
				saveAllOk(s.toString());
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
		});
		saveAllOk(allOK.getText().toString());
		
		
		changeFont(v);
	    return v;
	}
	
	protected void saveAllOk(String string) {
		// commit writes to storage before returning; getActivity must be non-null, so the fragment
		// has to be attached.
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		sp.edit().putString("allok", string).commit();
	}
	
	private String loadAllOk() {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		return sp.getString("allok", null);
	}

	public void changeFont(View v) {
		AUtil.setFontEditText(getActivity(), sms);
		AUtil.setFontEditText(getActivity(), timeBetweenSms);
		AUtil.setFontEditText(getActivity(), allOK);
		AUtil.setFontTextView(getActivity(), v, R.id.textView1);
		AUtil.setFontTextView(getActivity(), v, R.id.textView7);
		
		AUtil.setFontTextView(getActivity(), v, R.id.textView5);
		AUtil.setFontTextView(getActivity(), v, R.id.textView2);
		
		AUtil.setFontTextView(getActivity(), v, R.id.textView3);
		AUtil.setFontTextView(getActivity(), v, R.id.tvAllOk);
		
		if (MainActivity.hebrew)
		{
			// These params replace the label's existing ones, giving it wrap-content size and
			// right gravity.
			LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		Log.d("Setings", "setting layout params");
		v.findViewById(R.id.textView7).setLayoutParams(params);
		}
	}

	public void saveSms(String text) {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		sp.edit().putString("sms", text).commit();
		
	}


	public void saveTps(String text) {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		// The text must be a decimal integer to be parsed; empty text stores nothing.
		if (text.length()>0)
			sp.edit().putInt("tbs", Integer.valueOf(text)).commit();
	}
	
	public void saveTbp(String text) {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		// Works like saveTps but stores under the "tbp" key.
		if (text.length()>0)
			sp.edit().putInt("tbp", Integer.valueOf(text)).commit();
	}
	
	
	public String loadSms() {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		return sp.getString("sms", null);
	}

	public int loadTps() {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		// -1 stands for no stored value.
		return sp.getInt("tbs", -1);
	}

	public int loadTbp() {
		SharedPreferences sp = getActivity().getSharedPreferences(MainActivity.sharedPreferences, Context.MODE_PRIVATE);
		// -1 stands for no stored "tbp" value.
		return sp.getInt("tbp", -1);
	}
	
	public void toastIt(int s) {
		Toast.makeText(getActivity(), s, Toast.LENGTH_SHORT).show();
	}
	
}
