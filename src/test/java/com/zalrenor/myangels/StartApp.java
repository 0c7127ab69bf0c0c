/*
 * Asserts nothing, so it fails only when the launch, the drawing or the file write throws.
 * printTexts walks the view tree depth first in child order, so texts are listed as the layout
 * nests them.
 */
package com.zalrenor.myangels;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, the host here (not part of the test run): the host's part is an
 * SMS-capable device with the Play services package. It launches MainActivity, prints what the main
 * screen shows and writes a picture of the window to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.device();
		MainActivity activity = Host.launch();

		View decor = activity.getWindow().getDecorView();
		System.out.println("== MyAngels main screen ==");
		printTexts(decor);
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			System.out.println("action bar: " + menu.getItem(i).getTitle());

		// NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor's
		// laid-out size, and a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory; FileOutputStream throws if target does
		// not exist there.
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View v) {
		// A hidden view ends the walk for its whole subtree, since isShown is false for every
		// descendant too.
		if (!v.isShown())
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("text: " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
