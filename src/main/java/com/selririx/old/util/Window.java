/*
 * Static helpers that show a plain item list dialog and start the login or teacher home screens.
 * openTeacherHome sends the id as the "teacherId" string extra.
 */
package com.selririx.old.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.selririx.activity.LoginActivity;
import com.selririx.activity.TeacherHomeActivity;

/**
 * 弹出窗口和页面跳转
 */
public class Window {

	// 选择列表，点选一项后由listener处理（which为所选项的序号）
	public static void openSimpleChooseDialog(Activity activity, String[] items,
			DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setItems(items, listener).show();
	}

	// 打开登录页
	public static void openLogin(Context context) {
		// The intent carries no new-task flag, so callers pass a context that can start activities
		// on its own, such as an Activity.
		context.startActivity(new Intent(context, LoginActivity.class));
	}

	// 打开老师个人首页
	public static void openTeacherHome(Context context, String teacherId) {
		Intent intent = new Intent(context, TeacherHomeActivity.class);
		intent.putExtra("teacherId", teacherId);
		context.startActivity(intent);
	}
}
