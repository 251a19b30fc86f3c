/*
 * Shows an alert dialog on an Activity, with a default title when title is null. One variant adds
 * confirm and cancel buttons wired to the caller's listeners; the other has no buttons.
 */
package com.selririx.old.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {
	/**
	 * 
	 * @param activity
	 * @param title
	 * @param message
	 * @param l1 确定按钮事件
	 * @param l2 取消按钮事件
	 */
	public static void openDialog(Activity activity, String title, String message, DialogInterface.OnClickListener l1, DialogInterface.OnClickListener l2) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title == null ? "提示" : title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", l1);
		builder.setNegativeButton("取消", l2);
		// show() builds and displays the dialog at once, so the call must come from the UI thread
		// with a live Activity.
		builder.show();
	}
	
	
	public static void openDialog(Activity activity, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setTitle(title == null ? "提示" : title);
		builder.setMessage(message);
		builder.show();
	}

}
