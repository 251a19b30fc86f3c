package com.selririx.android.lib.utils;

public class StringUtils {

	/**
	 * Masks the middle of an account or phone number: 13812345678 gives 138****5678. Texts
	 * shorter than 8 characters are returned unchanged.
	 */
	public static String secretDisplay(String str) {
		if (str == null || str.length() < 8) {
			return str;
		}
		return str.substring(0, 3) + "****" + str.substring(str.length() - 4);
	}

	/**
	 * The last n characters, or the whole text when it is shorter.
	 */
	public static String right(String str, int n) {
		return str.substring(Math.max(0, str.length() - n));
	}
}
