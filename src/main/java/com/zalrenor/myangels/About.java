/*
 * Fragment for the about screen. It inflates its layout, sets the asset font on its labels and
 * wires the rate button to open the app's store page. The store page opens through an ACTION_VIEW
 * intent that any app handling the URI may answer. changeFont runs inside onCreateView, where
 * getActivity() already returns the host activity used as the context for loading the font.
 */
package com.zalrenor.myangels;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class About extends Fragment implements View.OnClickListener{
	public static String kfour = "Fbx5oDBMOGqR/" +
					"+QRk8SkAAgpVP3O9Wpv4kyIuMOH" +
					"bfUJgs14bNlhA3NfX31KfUOwNyHkVjxv1CsGBdq5Vgl2xhiVsoT3Dtf5UhNViPkx+Q6X3/mY6pEswFKR0aP1uxXrBIBu";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	View v = inflater.inflate(R.layout.about, container, false);
	Button rate = (Button) v.findViewById(R.id.rateus); 
		rate.setOnClickListener(this);
		changeFont(v);
		return v;    
	}

	/**
	 * The fragment is registered only on the rate button, so every click opens the store page
	 * without checking which view was clicked.
	 */
	@Override
	public void onClick(View v) {
		 Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalrenor.myangels"));
		    startActivity(intent);
	}
	
	public void changeFont(View v){
		AUtil.setFontTextView(getActivity(),v,R.id.textView1);
		AUtil.setFontTextView(getActivity(),v,R.id.textView2);
		AUtil.setFontTextView(getActivity(),v,R.id.textView3);
		AUtil.setFontTextView(getActivity(),v,R.id.textView4);
		AUtil.setFontTextView(getActivity(),v,R.id.textView5);
		AUtil.setFontTextView(getActivity(),v,R.id.textView6);
		
		AUtil.setFontTextView(getActivity(),v,R.id.tv_appname);
		AUtil.setFontTextView(getActivity(),v,R.id.tv_about);
		
		// rateus is a Button, which extends TextView, so the TextView helper's cast succeeds for
		// it as well.
		AUtil.setFontTextView(getActivity(),v,R.id.rateus);
		
		
		
	}
}
