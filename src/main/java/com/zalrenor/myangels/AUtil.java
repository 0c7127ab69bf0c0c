/*
 * Applies the light Ubuntu typeface from the app's assets to text views and edit texts. Each view
 * is either found by id inside a parent view or passed in directly. Each call loads the font file
 * again through the context's AssetManager, and nothing is cached between calls.
 */
package com.zalrenor.myangels;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class AUtil {
	public static String getk(){
		
	return "3PxOTUTlelRAxvjrqKnEFu8uNTv4w1rAA3THnfkXIoUOpF"
					+
					"/8v4p4QjlkKun1tQFNidUIw8q+hc6RzQSNzNWeoWa6D4OVb";
	}
	
	/**
	 * Looks up the id under v and casts the result to TextView, so the id must name a TextView or
	 * a subclass such as Button inside v. If no view has that id, findViewById returns null and
	 * setTypeface throws.
	 */
	public static void setFontTextView(Context context,View v,int id){
		TextView myTextView;
		
		myTextView = (TextView) v.findViewById(id);
		
		
		AssetManager assetManager = context.getAssets();
		Typeface typeFace = Typeface.createFromAsset(assetManager,
	            "fonts/Ubuntu-L.ttf");
		myTextView.setTypeface(typeFace);
	}
	
/**
 * Same lookup and cast as setFontTextView, but narrowed to EditText, so a plain TextView with that
 * id fails the cast.
 */
public static void setFontEditText(Context context,View v,int id){
		EditText myTextView;
		
		myTextView = (EditText) v.findViewById(id);
		
		
		AssetManager assetManager = context.getAssets();
		Typeface typeFace = Typeface.createFromAsset(assetManager,
	            "fonts/Ubuntu-L.ttf");
		myTextView.setTypeface(typeFace);
	}
	
/**
 * Takes the view itself, so there is no lookup or cast and the only work is loading the font.
 */
public static void setFontTextView(Context context,TextView v){
	
	
	
	
	AssetManager assetManager = context.getAssets();
	Typeface typeFace = Typeface.createFromAsset(assetManager,
        "fonts/Ubuntu-L.ttf");
	v.setTypeface(typeFace);
}

public static void setFontEditText(Context context,EditText v){


AssetManager assetManager = context.getAssets();
Typeface typeFace = Typeface.createFromAsset(assetManager,
    "fonts/Ubuntu-L.ttf");
v.setTypeface(typeFace);

}
}
