package com.selririx.android.lib.utils;

import com.selririx.old.util.DateUtil;

/**
 * The program's date helpers: DateUtil's members plus formatDateStr.
 */
public class DateUtils extends DateUtil {

	/**
	 * Reformats a server time ("yyyy-MM-dd HH:mm:ss", a trailing ".0" is ignored) with pattern.
	 * Null or unparseable text is returned unchanged.
	 */
	public static String formatDateStr(String dateStr, String pattern) {
		try {
			return dateToString(stringToDate(dateStr), pattern);
		} catch (Exception e) {
			return dateStr;
		}
	}
}
