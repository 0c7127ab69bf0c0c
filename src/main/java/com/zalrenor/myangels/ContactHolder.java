package com.zalrenor.myangels;

import android.view.View;

/**
 * One saved contact: display name, phone number, pid from the id argument, plus an optional
 * attached view.
 */
public class ContactHolder {
	String name;
	String number;
	String pid;
	View v;
	 public ContactHolder(String id,String name,String number){
		this.name = name;
		this.number = number;
		pid = id;
	}
	 public void setView(View v){
		this.v = v; 
	 }
	 public View getView(){
		return v; 
	 }
}
