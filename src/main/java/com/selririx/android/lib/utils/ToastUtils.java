package com.selririx.android.lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	public static void makeTextShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void makeTextShort(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void makeTextLong(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
	}

	public static void makeTextCenterLong(Context context, int resId) {
		showCenter(Toast.makeText(context, resId, Toast.LENGTH_LONG));
	}

	public static void makeTextCenterShort(Context context, String text) {
		showCenter(Toast.makeText(context, text, Toast.LENGTH_SHORT));
	}

	private static void showCenter(Toast toast) {
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
}
