package com.selririx.android.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The app's one SharedPreferences store. Objects and lists are kept as fastjson text; an absent key
 * reads back as null.
 */
public class ShareUtils {
	private static final String SHARE_NAME = "selririx_share";

	private static SharedPreferences getShare(Context context) {
		return context.getSharedPreferences(SHARE_NAME, Context.MODE_PRIVATE);
	}

	public static void save(Context context, String key, String value) {
		getShare(context).edit().putString(key, value).commit();
	}

	/**
	 * Earlier version's form: the values go as a StringSet under "subjects" into the prefs file
	 * name.
	 */
	public static void save(Context context, String name, String[] values) {
		context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
				.putStringSet("subjects", new HashSet<String>(Arrays.asList(values))).commit();
	}

	public static String getString(Context context, String key) {
		return getShare(context).getString(key, null);
	}

	public static <T> T getObject(Context context, String key, Class<T> clazz) {
		return JSON.parseObject(getString(context, key), clazz);
	}

	public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
		return JSON.parseArray(getString(context, key), clazz);
	}

	public static void clear(Context context, String key) {
		getShare(context).edit().remove(key).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getShare(context).getBoolean(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getShare(context).edit().putBoolean(key, value).commit();
	}
}
