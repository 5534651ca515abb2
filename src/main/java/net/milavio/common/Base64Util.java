package net.milavio.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 Base64 without line breaks: COMP_CD, SHEET_CD and DEALER travel encoded inside the app.
 */
public class Base64Util {
	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
