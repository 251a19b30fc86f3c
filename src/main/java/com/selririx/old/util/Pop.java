/*
 * Static toast helpers: a short message, a long message and a short message with the shared server
 * error text.
 */
package com.selririx.old.util;

import android.content.Context;
import android.widget.Toast;

import com.selririx.old.Constant;

/**
 * 弹出提示
 */
public class Pop {

	public static void popShort(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void popLong(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	// 通用的出错提示
	public static void popError(Context context) {
		// The text is always Constant.SERVER_ERROR, so every caller shows the same message.
		popShort(context, Constant.SERVER_ERROR);
	}
}
