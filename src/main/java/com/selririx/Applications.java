/*
 * Holds process-wide state: on start it records its own process id, looks up that process's name,
 * and publishes itself through a static context field and getInstance(). Its other methods write,
 * rewrite or wipe SharedPreferences files. saveUser and setUserShare both work on the file named
 * "user", so values saveUser writes are what setUserShare reads back. The static fields stay null
 * until onCreate has run.
 */
package com.selririx;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.selririx.old.domain.User;
import com.selririx.old.http.Api;

import java.util.Iterator;
import java.util.List;

public class Applications extends Application {

	public static Context applicationContext;

	private int pid;

	private static Applications instance;

	private String processAppName;

	@Override
	public void onCreate() {
		super.onCreate();
		// getAppName must run after pid is set, since it searches the running processes for this
		// id.
		this.pid = android.os.Process.myPid();
		this.processAppName = getAppName(pid);
		applicationContext = this;
		instance = this;
	}

	/**
	 * Takes the id keys from olduser and the profile keys from newuser, and writes them in one
	 * commit. With olduser null, the stored userId is read and written back unchanged. With
	 * newuser null, only the id keys are touched. Keys already in the file are kept, since the
	 * editor is not cleared.
	 */
	public void saveUser(User olduser, User newuser) {
		SharedPreferences ouser = getSharedPreferences(Constant.LOGIN_USER, MODE_PRIVATE);
		// ouser and nuser open the same file; ouser is only read from.
		SharedPreferences nuser = getSharedPreferences(Constant.LOGIN_USER, MODE_PRIVATE);
		SharedPreferences.Editor editor = nuser.edit();
		if (olduser != null) {
			editor.putString("userId", olduser.getId());
			editor.putString("teaherId", olduser.getTeacherId());
		} else {
			editor.putString("userId", ouser.getString("userId", null));
		}
		if (newuser != null) {
			editor.putString("name", newuser.getName());
			editor.putString("mobile", newuser.getMobile());
			editor.putString("teacherId", newuser.getTeacherId());
			editor.putString("avatar", newuser.getAvatar());
			// Non-string values are stored as text by concatenation, e.g. 3 is saved as "3" and a
			// boolean as "true", so readers must parse them back.
			editor.putString("execution", newuser.getExecution() + "");
			editor.putString("dynamicCount", newuser.getDynamicCount() + "");
			editor.putString("mouthPeriods", newuser.getMouthPeriods() + "");
			editor.putString("totalPeriods", newuser.getTotalPeriods() + "");
			editor.putString("unreadMessage", newuser.getUnreadMessage() + "");
			editor.putString("ifHaveLesson", newuser.isIfHaveLesson() + "");
		}
		editor.commit();
	}

	/**
	 * Gives only avatar a new value, prefixing the relative imgUrl with Api.IMG_HOST. Every other
	 * listed key is read from the same file and written back with its current value.
	 */
	public void setUserShare(String imgUrl) {
		SharedPreferences user = getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = user.edit();
		editor.putString("userId", user.getString("userId", null));
		editor.putString("name", user.getString("name", null));
		editor.putString("avatar", Api.IMG_HOST + imgUrl);
		editor.putString("execution",
				user.getString("execution", null));
		editor.putString("dynamicCount",
				user.getString("dynamicCount", null));
		editor.putString("mouthPeriods",
				user.getString("mouthPeriods", null));
		editor.putString("totalPeriods",
				user.getString("totalPeriods", null));

		editor.putString("unreadMessage",
				user.getString("unreadMessage", null));
		editor.putString("ifHaveLesson",
				user.getString("ifHaveLesson", null));
		editor.commit();
	}

	/**
	 * Walks the processes reported by ActivityManager and returns the name of the one whose pid
	 * equals pID, or null if none matches. The label lookup's result is unused. If
	 * getApplicationInfo throws for that process name, the catch swallows it and the search
	 * continues, so such a process ends with null.
	 */
	private String getAppName(int pID) {
		String processName = null;
		ActivityManager am = (ActivityManager) this
				.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm
							.getApplicationInfo(info.processName,
									PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
				// skip processes whose application info cannot be read
			}
		}
		return processName;
	}

	/**
	 * Removes every key from the named preferences file and commits at once.
	 */
	public void clear(String name) {
		SharedPreferences share = getSharedPreferences(name, MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Returns null before onCreate has run.
	 */
	public static Applications getInstance() {
		return instance;
	}
}
