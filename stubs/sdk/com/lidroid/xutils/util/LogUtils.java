// Stand-in for xUtils 2 LogUtils (com.lidroid.xutils), written for this app's calls: e(String), null allowed.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "LogUtils";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
