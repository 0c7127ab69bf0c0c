/*
 * Exercises the app's Sms helper, not the Host.Sms shadow of the same simple name. It runs once
 * through the multipart path and once with that path failing.
 */
package com.zalrenor.myangels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** Job 14: a long SMS goes as one multipart message, or in "TAGn," chunks where the device's multipart send throws. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Sms.class, Host.Geo.class})
public class SmsTest {
	// The text is 200 characters: long enough for multipart, and it splits into four 50-character
	// chunks on fallback.
	private static final String TEXT = "0123456789".repeat(20);

	@Test
	public void longSmsGoesAsOneMultipartOrInChunksAfterNullPointerException() {
		Application app = Host.device();
		Sms.send("0501", TEXT, app);
		assertEquals(Collections.singletonList("0501: " + TEXT), Host.sent);

		Host.sent.clear();
		Host.Sms.multipartThrows = true;
		Sms.send("0501", TEXT, app);
		assertEquals(Arrays.asList("0501: TAG1," + TEXT.substring(0, 50), "0501: TAG2," + TEXT.substring(50, 100),
				"0501: TAG3," + TEXT.substring(100, 150), "0501: TAG4," + TEXT.substring(150)), Host.sent);
		String hit = Host.lastHit();
		// The fallback also logs an analytics hit with action null_catch.
		assertTrue(hit, hit.contains("action=null_catch"));
	}

	@Test
	public void splitInChunksEndsWithTheShortRestAndSkipsEmptyText() {
		// 11 characters in chunks of 5 give 5, 5 and 1, each prefixed TAGn with n counting from 1;
		// empty text gives no chunk at all.
		assertEquals(Arrays.asList("TAG1,01234", "TAG2,56789", "TAG3,0"), Sms.splitInChunks("01234567890", 5));
		assertTrue(Sms.splitInChunks("", 5).isEmpty());
	}
}
