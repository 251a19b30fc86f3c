/*
 * Process-wide application object: on start it records its process id and name, publishes itself
 * through static fields, makes a work directory on external storage and initializes the chat SDK
 * helper. It also keeps login and profile data in private SharedPreferences files: "login" for
 * account, teacher and user ids, "account" for the phone account alone, and "user" for profile
 * fields. The separate "account" file is what lets loginOut wipe "login" and "user" while keeping
 * the last account. Chat id and password are not stored here but passed through to hxSDKHelper.
 */
package com.selririx.old;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.selririx.old.domain.User;
import com.selririx.old.http.Api;
import com.selririx.android.lapp.hx.SelririxHXSDKHelper;
import com.selririx.android.lib.utils.ShareUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class Applications extends Application {
	/**
	 * Set in onCreate; getInstance returns null if it is called before the application has been
	 * created.
	 */
	private static Applications instance;

	public static Context applicationContext;
	public static SelririxHXSDKHelper hxSDKHelper = new SelririxHXSDKHelper();//环信的对象

	private String 		processAppName;//当前进程名字
	private int 		pid; //进程ID

	@Override
	public void onCreate() {
		super.onCreate();
		//获取进程的id
		pid = android.os.Process.myPid();
		//当前进程的名字
		processAppName = getAppName(pid);
		
		//获取当前上下文
		applicationContext = this;
		// Both statics are set here, ahead of hxSDKHelper.onInit, which receives
		// applicationContext.
		instance = this;

		//SD卡初始化
		createTmpDir();
		//环信初始化
		hxSDKHelper.onInit(applicationContext);
	}

	/**创建临时目录
	 * 
	 */
	private void createTmpDir(){
		// Builds the external storage root followed by "soumingshi", the same directory as
		// Constant.SMS_SD_ROOT_DIR; mkdirs also creates missing parents, and its result is not
		// checked.
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(Environment.getExternalStorageDirectory()
				.toString());
		sBuffer.append(File.separator);
		sBuffer.append("soumingshi");
		File file = new File(sBuffer.toString());
		if (!file.exists())
			file.mkdirs();
	}
	
	/* 存储用户的登录信息 */
	public void saveLogin(String acount, String teacherId, String userId){
		// Writes to the "login" file; the "teacherId" key matches Constant.TEACHER_ID, which
		// getTeacherId reads. The account is also copied into the separate "account" file so that
		// it outlives loginOut.
		SharedPreferences preferences = getSharedPreferences(Constant.LOGIN_INFO, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("account", acount);
		editor.putString("teacherId", teacherId);
		editor.putString("userId", userId);
		editor.commit();
		saveAccount(acount);
	}
	
	/* 存储用户手机号码 */
	public void saveAccount(String account){
		SharedPreferences  share= getSharedPreferences(Constant.ACCOUNT, MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("account", account);
		editor.commit();
	}
	
	/* 获取账号 */
	public String getAccount(){
		SharedPreferences share = getSharedPreferences(Constant.ACCOUNT, MODE_PRIVATE);
		// Returns null when no account has been saved yet.
		return share.getString("account", null);
	}
	
	/* 获取老师id */
	public String getTeacherId(){
		SharedPreferences preferences = getSharedPreferences(Constant.LOGIN_INFO, MODE_PRIVATE);
		return preferences.getString(Constant.TEACHER_ID, null);
	}
	
	/* 直接读取登录信息 */
	public SharedPreferences getLogin(){
		return getSharedPreferences(Constant.LOGIN_INFO, MODE_PRIVATE);
	}
	
	/* 保存用户信息 */
	public void saveUser(User olduser,User newuser){
		// ouser and nuser open the same "user" file; ouser is only read for the existing userId.
		SharedPreferences ouser=getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences nuser=getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor = nuser.edit();
		// With no old user, the stored userId is written back unchanged, so teacherId then comes
		// only from newuser. When both are null, only userId is rewritten.
		if(olduser!=null){
			editor.putString("userId", olduser.getId());
			editor.putString("teacherId", olduser.getTeacherId());
		}else{
			editor.putString("userId", ouser.getString("userId",null));
		}
		if(newuser!=null){
			editor.putString("name", newuser.getName());
			editor.putString("mobile", newuser.getMobile());
			editor.putString("teacherId", newuser.getTeacherId());
			editor.putString("avatar", newuser.getAvatar());
			// Numbers and the boolean are stored as strings, e.g. an execution of 5 becomes "5"
			// and ifHaveLesson true becomes "true".
			editor.putString("execution", newuser.getExecution()+"");
			editor.putString("dynamicCount", newuser.getDynamicCount()+"");
			editor.putString("mouthPeriods", newuser.getMouthPeriods()+"");
			editor.putString("totalPeriods", newuser.getTotalPeriods()+"");
			editor.putString("unreadMessage", newuser.getUnreadMessage()+"");
			editor.putString("ifHaveLesson", newuser.isIfHaveLesson()+"");		
		}
		editor.commit();
	}
	
	/*保存分享后*/
	public void setUserShare(String imgUrl){
		// Only avatar changes, to Api.IMG_HOST followed by imgUrl; the other listed keys are
		// written back with their current values, and keys not listed here, such as mobile, stay
		// as they were because the editor does not remove them.
		SharedPreferences user=getSharedPreferences("user", MODE_PRIVATE);
		SharedPreferences.Editor editor=user.edit();
		editor.putString("userId", user.getString("userId", null));
		editor.putString("name",user.getString("name", null));
		editor.putString("avatar", Api.IMG_HOST+imgUrl);
		editor.putString("execution", user.getString("execution", null));
		editor.putString("dynamicCount", user.getString("dynamicCount", null));
		editor.putString("mouthPeriods", user.getString("mouthPeriods", null));
		editor.putString("totalPeriods", user.getString("totalPeriods", null));
		editor.putString("unreadMessage", user.getString("unreadMessage", null));
		editor.putString("ifHaveLesson", user.getString("ifHaveLesson", null));
		editor.commit();
	}
	
	/**返回pid的进程名字
	 * @param pID
	 * @return 进程的名字
	 */
	private String getAppName(int pID) {
		// Scans the running processes for the one with pID; an entry whose lookup throws is
		// skipped, and null is returned when no entry matched.
		String processName = null;
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = i.next();
			try {
				if (info.pid == pID) {
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
					processName = info.processName;
					return processName;
				}
			} catch (Exception e) {
			}
		}
		return processName;
	}
	/* 清除名称和对应的信息 */
	public void clear(String name){
		// Removes every key in the named private preferences file.
		SharedPreferences share = getSharedPreferences(name, MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		editor.clear();
		editor.commit();
	}
	
	/**获取当前版本号
	 * @return
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		// Looks up the app's own package; the checked exception from getPackageInfo goes to the
		// caller.
		return packInfo.versionName;
	}
	
	public static Applications getInstance(){
		return instance;
	}
	/**
	 * Chat id and password live in hxSDKHelper; these four methods only pass through to it.
	 */
	public String getUserName(){
		return hxSDKHelper.getHXId();
	}
	
	public String getPassword(){
		return hxSDKHelper.getPassword();
	}
	
	public void setUserName(String username){
		hxSDKHelper.setHXId(username);
	}
	
	public void setPassword(String pwd){
		hxSDKHelper.setPassword(pwd);
	}
	
	/**
	 * Re-saves the account first, then clears the "user" and "login" files and the KEY_USER entry
	 * in ShareUtils, so local login state is gone before the chat logout starts; the outcome of
	 * that logout reaches only call.
	 */
	public void loginOut(EMCallBack call){
		saveAccount(getAccount());
		clear(Constant.LOGIN_USER);
		clear(Constant.LOGIN_INFO);
		ShareUtils.clear(applicationContext, Constant.KEY_USER);
		EMChatManager.getInstance().logout(call);
	}
	
	public final String PREF_USERNAME="hx_x_username";

    
}
