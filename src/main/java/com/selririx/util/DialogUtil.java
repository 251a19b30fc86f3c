/*
 * Shows a two-button confirmation AlertDialog on the given Activity, using a default title when
 * title is null and passing each listener to its button.
 */
package com.selririx.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil {
	public static void openDialog( Activity a, String title,String content,
			DialogInterface.OnClickListener oKlick,
			DialogInterface.OnClickListener cancelClick) {
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle((title == null) ? "提示" : title);
		builder.setMessage(content);
		builder.setPositiveButton("确定", oKlick);
		builder.setNegativeButton("取消", cancelClick);
		builder.show();

	}
}
