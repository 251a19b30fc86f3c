/*
 * Holds app-wide state and services for the process. On startup it prepares a storage folder, the
 * chat SDK, the notification manager and the image loader. It also fires two HTTP requests whose
 * replies come back through the OnRequestListener callbacks at the end of the class. The logged-in
 * user lives in shared preferences under "l_current_user": getCurrentUser, isLogin, setAuth,
 * loginOut and refreshCurrentUser all read or write that key. Screens reach the singleton through
 * getInstance, and getInstance(Context) also records the calling screen as pageContext, which
 * ifLogin uses to open the login screen. Subject colours and the titles of pushed system messages
 * come from data cached here.
 */
package com.selririx.android.lapp.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.util.EasyUtils;
import com.lidroid.xutils.exception.HttpException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selririx.R;
import com.selririx.android.lapp.control.LoginActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.me.VersionUpdateService;
import com.selririx.android.lapp.hx.SelririxHXSDKHelper;
import com.selririx.android.lapp.model.entity.ScheduleSubjectEntity;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.loading.LoadingDialog;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.Validate;
import com.selririx.old.util.ExJSONObject;
import com.tencent.upload.UploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SelririxApplication extends com.selririx.Applications implements OnRequestListener{
	/**
	 * Created when the class loads; onCreate then initialises it with the application context
	 * before any chat call.
	 */
	public static SelririxHXSDKHelper hxSDKHelper = new SelririxHXSDKHelper();
	/**
	 * Set in onCreate; getInstance returns null before that.
	 */
	private static SelririxApplication instance;
	public static Context applicationContext;
	/**
	 * Context of the screen that last called getInstance(Context); ifLogin starts the login screen
	 * from it.
	 */
	private static Context pageContext;

	/**
	 * Only the dialog from the most recent loading call is kept, so closeLoading dismisses that
	 * one.
	 */
	Dialog loadingDialog;
	public MainActivity main;
	/**
	 * Filled from the "date" field of the subject reply in onSuccess, even when that reply carries
	 * an errorCode.
	 */
	public Date systemDate;//系统时间
	/**
	 * Signature from the cloud reply, kept after it is passed to UploadManager.authorize.
	 */
	public String sign;
	
	/**
	 * EMChatManager
	 */
	public EMChatManager hxManager;

	/**
	 * Toggled between one and two spaces on each system notification, so two consecutive tickers
	 * differ even when their content is equal.
	 */
	private String suffix = " ";

	protected NotificationManager notificationManager;
	/**
	 * Maps a system message type to its notification title; a type not put here gives a null
	 * title.
	 */
	SparseArray<String> msgTitles = new SparseArray<String>();

	/**
	 * All system notifications share this id, so each new one replaces the previous one.
	 */
	private static final int notifiId = 1;

	/**
	 * Result of initCloud: finish gets 0 after upload authorization, and -1 on an error reply, an
	 * HTTP failure or an auth error.
	 */
	public interface CloudCallBack {
		public void finish(int reCode);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// applicationContext and instance must be set first, because the SDK init below and the
		// HTTP callbacks rely on them.
		applicationContext = this;
		instance = this;

		// The folder is created only when it is missing.
		createTmpDir();

		hxSDKHelper.onInit(applicationContext);

		/**
		 * EMChatManager
		 */
		hxManager = EMChatManager.getInstance();

		/**
		 * 系统消息通知
		 */
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Titles and the manager have to exist before notifySystemMessage can run; the two
		// requests started next are asynchronous and are answered in onSuccess, onFailure or
		// onAuthError.
		initMsgTitles();
		/**
		 * 初始化系统课程
		 */
		initSubject();
		// 腾讯云
		initCloud(null);

		// ImageLoader display calls work only after this init.
		initDisImage();
	}

	public static SelririxApplication getInstance() {
		return instance;
	}

	/**
	 * The base activity and fragment classes call this in onCreate, so pageContext follows the
	 * last created of them.
	 */
	public static SelririxApplication getInstance(Context context) {
		pageContext = context;
		return instance;
	}

	private void initDisImage() {
		// Empty URIs and failed loads both show empty_photo; images are cached in memory and on
		// disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).cacheInMemory(true)
				.cacheOnDisc(true).build();

		// The disk cache is bounded both by size and by a 100-file count.
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.discCacheSize(50 * 1024 * 1024) // 50 Mb
				.discCacheFileCount(100)
				.writeDebugLogs() // Remove for release app
				.build();

		ImageLoader.getInstance().init(configuration);
	}

	private void initSubject() {
		// The reply is matched by R_SUBJECT_T in onSuccess and cached raw under "l_system_course".
		Token token = new Token(RequestTag.R_SUBJECT_T);
		Http.get(token, Api.SUBJECT, this);
	}

	/**
	 * c may be null, as it is in onCreate; it travels in token.o and is called back through
	 * setCloudCallback.
	 */
	public void initCloud(CloudCallBack c) {
		Token token = new Token(RequestTag.R_CLOUD_T);
		token.o = c;
		Http.get(token, Api.CLOUD_SIGN, this);
	}

	/**
	 * 检查更新
	 * 
	 * @param notip 为true时不提示已是最新版本
	 */
	public void checkVersion(boolean notip, Context context) {
		VersionUpdateService service = new VersionUpdateService(context);
		service.check(notip);
	}

	/**
	 * 初始化消息标题
	 */
	private void initMsgTitles() {
		msgTitles.put(MessageType.MESSAGE_TYPE_NEW_ORDER, "新订单");
		msgTitles.put(MessageType.MESSAGE_TYPE_COMPLETE_ORDER, "完成订单");
	}

	/**
	 * Builds a folder path under the external storage root; mkdirs also creates any missing parent
	 * folders.
	 */
	private void createTmpDir() {
		String tmpDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "soumingshi";
		File tmp = new File(tmpDir);
		if (!tmp.exists()) {
			tmp.mkdirs();
		}
	}

	/**
	 * 当前登录用户
	 * 
	 * @return
	 */
	public UserEntity getCurrentUser() {
		// Reads the object stored under "l_current_user"; isLogin treats a null result as logged
		// out.
		return ShareUtils.getObject(SelririxApplication.getInstance(),
				"l_current_user", UserEntity.class);
	}

	/**
	 * Needs a stored user that has teacher info; the sex string is then mapped by the overload
	 * below.
	 */
	public int getUserSexImg() {
		UserEntity user = getCurrentUser();
		String sex = user.getTeacherInfo().getSex();
		return getUserSexImg(sex);
	}

	/**
	 * "男" gives h_man, "女" gives h_female, and any other value, null included, gives h_unkown.
	 */
	public int getUserSexImg(String sex) {
		return ("男".equals(sex)) ? R.drawable.h_man
				: (("女".equals(sex)) ? R.drawable.h_female
						: R.drawable.h_unkown);
	}

	public boolean isLogin() {
		return getCurrentUser() != null;
	}

	/**
	 * Returns true when no user is stored and the login screen was started from pageContext, and
	 * false when a user is logged in. pageContext must already have been set through
	 * getInstance(Context).
	 */
	public boolean ifLogin() {
		if (!isLogin()) {
			pageContext.startActivity(new Intent(pageContext,
					LoginActivity.class));
			return true;
		} else {
			return false;
		}
	}

	public void loading(Context context) {
		loadingDialog = LoadingDialog.create(context);
		loadingDialog.show();
	}

	public void closeLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * MainFragmentActivity receives the fragment class name under "fragment_classname"; this
	 * variant reports back through onActivityResult with requestCode.
	 */
	public void openFragment(Activity context, String className,
			int requestCode) {
		Intent intent = new Intent(context, MainFragmentActivity.class);
		intent.putExtra("fragment_classname", className);
		context.startActivityForResult(intent, requestCode);
	}

	public void openFragment(Activity context, String className) {
		Intent intent = new Intent(context, MainFragmentActivity.class);
		intent.putExtra("fragment_classname", className);
		context.startActivity(intent);
	}

	/**
	 * Adds the account and token only when a user is stored with a non-empty token; otherwise
	 * param is left unchanged.
	 */
	public void setAuth(JSONObject param) {
		UserEntity user = getCurrentUser();
		if (user != null && !Validate.isEmpty(user.getToken())) {
			param.put("authUserAccount", user.getAccount());
			param.put("authToken", user.getToken());
		}
	}

	/**
	 * 刷新本地客户
	 * 
	 * @param user
	 */
	public void refreshCurrentUser(UserEntity user) {
		// Overwrites the same key that getCurrentUser reads.
		ShareUtils.save(applicationContext, "l_current_user",
				JSON.toJSONString(user));
	}

	/**
	 * Same as the JSONObject overload, written through ExJSONObject.putValue.
	 */
	public void setAuth(ExJSONObject param) {
		UserEntity user = getCurrentUser();
		if (user != null && !Validate.isEmpty(user.getToken())) {
			param.putValue("authUserAccount", user.getAccount());
			param.putValue("authToken", user.getToken());
		}
	}

	@SuppressLint("InlinedApi")
	public View emptyView(int emptyId) {
		// Placeholder text view for empty lists: 40 px top and bottom padding, centred, with its
		// text taken from the string resource emptyId.
		TextView empty = new TextView(this);
		empty.setPadding(0, 40, 0, 40);
		empty.setGravity(Gravity.CENTER_HORIZONTAL);
		empty.setText(getString(emptyId));
		empty.setTextColor(getResources().getColor(R.color.middle_black));
		return empty;
	}

	/**
	 * Created along with the application object, so it posts to the main thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Does nothing when no user is stored. Otherwise it logs in to chat on the handler's thread
	 * using the user's teacherHX value; the callbacks take no action.
	 */
	public void loginHX() {
		if (isLogin()) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// 聊天
					UserEntity user = SelririxApplication.this.getCurrentUser();

					String currentUsername = user.getTeacherHX();
					String currentPassword = user.getTeacherHX(); // HX

					// IM环信登录
					EMChatManager.getInstance().login(currentUsername,
							currentPassword, new EMCallBack() {

								@Override
								public void onSuccess() {
								}

								@Override
								public void onProgress(int arg0, String arg1) {
								}

								@Override
								public void onError(int arg0, String arg1) {
								}

							});
				}
			});
		}
	}

	/**
	 * Nothing happens when no user is stored. Without a chat session the local logout runs at
	 * once; otherwise it runs only after the chat logout succeeds, and a failed chat logout shows
	 * a toast and keeps the user stored.
	 */
	public void loginOut(final Activity activity) {
		if (isLogin()) {
			if (hxManager.getCurrentUser() == null) {
				// not login yet
				doLoginout(activity);
				return;
			}
			EMChatManager.getInstance().logout(new EMCallBack() {

				@Override
				public void onSuccess() {
					doLoginout(activity);
				}

				@Override
				public void onProgress(int progress, String status) {
				}

				@Override
				public void onError(int code, String message) {
					ToastUtils.makeTextShort(activity, R.string.me_loginout_fail);
				}
			});
		}
	}

	private void doLoginout(Activity activity) {
		// The user must be read before clearing, since getCurrentUser returns null afterwards.
		UserEntity user = getCurrentUser();
		// The account stays available under "l_before_login_user" after the current user is
		// cleared.
		ShareUtils.save(applicationContext, "l_before_login_user",
				user.getAccount());

		ShareUtils.clear(applicationContext, "l_current_user");

		// The calling screen closes and MainActivity starts fresh.
		activity.finish();
		activity.startActivity(new Intent(activity, MainActivity.class));
	}

	/**
	 * Parses the stored subject reply. No reply stored yet or a missing "list" gives an empty list.
	 */
	public List<ScheduleSubjectEntity> getSystemSubjects() {
		String system = ShareUtils.getString(applicationContext,
				"l_system_course");
		JSONObject jobj = JSON.parseObject(system);
		List<ScheduleSubjectEntity> subjects = jobj == null ? null : JSON.parseArray(
				jobj.getString("list"), ScheduleSubjectEntity.class);
		if (subjects == null) {
			subjects = new ArrayList<ScheduleSubjectEntity>();
		}
		return subjects;
	}

	/**
	 * Looks up the subject by name in the cached list and parses its colour string, so "#FF0000"
	 * gives red. No match, no cache, a null name or an unparsable colour all fall back to magenta.
	 */
	public int getSubjectColor(String subject) {
		try {
			List<ScheduleSubjectEntity> subjects = getSystemSubjects();
			for (ScheduleSubjectEntity s : subjects) {
				if (s.getName().equals(subject)) {
					return Color.parseColor(s.getColor());
				}
			}
		} catch (Exception e) {
		}
		return this.getResources().getColor(R.color.magenta);
	}

	@SuppressLint("NewApi")
	public void notifySystemMessage(CmdMessageBody cmdMsg) {
		// Notifies only while the app is not in the foreground.
		if (!EasyUtils.isAppRunningForeground(this)) {
			suffix = " ".equals(suffix) ? "  " : " ";
			Intent notificationIntent = new Intent(this, MainActivity.class);
			String action = cmdMsg.action;
			// action must have the form "type,content": "5,new message" gives type 5 and content
			// "new message". Without a comma, index is -1 and substring throws; a non-numeric type
			// throws NumberFormatException.
			int index = action.indexOf(",");

			int messageType = Integer.parseInt(action.substring(0, index));
			String messageContent = action.substring(index + 1,
					action.length());
			// MainActivity receives the type and content as extras when the notification is
			// tapped.
			notificationIntent.putExtra("messageType", messageType);
			notificationIntent.putExtra("messageContent", messageContent);

			// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
			// id, so a tap carries the latest message; FLAG_ONE_SHOT lets it fire only once.
			PendingIntent contentIntent = PendingIntent.getActivity(this,
					notifiId, notificationIntent,
					PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
			Notification notification = null;
			Notification.Builder builder = new Notification.Builder(this);
			builder.setAutoCancel(true);
			builder.setWhen(System.currentTimeMillis());
			builder.setTicker(messageContent + suffix);
			builder.setContentTitle(msgTitles.get(messageType));
			builder.setContentText(messageContent);
			builder.setSmallIcon(getApplicationInfo().icon);
			builder.setContentIntent(contentIntent);
			notification = builder.build();
			// Assigning replaces any flags the builder set with auto-cancel alone; default sound
			// and vibration are then added.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notificationManager.notify(notifiId, notification);
		}
	}

	@Override
	public void onStart(Token token) {
	}

	@Override
	public void onLoading(Token token, long count, long current,
			boolean isUploading) {
	}

	@Override
	public void onSuccess(Token token, String result) {
		// 初始化系统課程
		if (token.requestCode == RequestTag.R_SUBJECT_T) {
			// The reply is cached only when it has no errorCode; getSystemSubjects parses it
			// later.
			JSONObject rsjson = JSON.parseObject(result);
			systemDate = rsjson.getDate("date");
			if (rsjson.containsKey("errorCode")) {
				return;
			}
			ShareUtils.save(applicationContext, "l_system_course", result);
		}

		if (token.requestCode == RequestTag.R_CLOUD_T) {
			// An errorCode reply reports -1 to the caller. Otherwise the upload library is
			// authorized with appid, userid and sign, and 0 is reported.
			JSONObject rsjson = JSON.parseObject(result);
			if (rsjson.containsKey("errorCode")) {
				setCloudCallback(token, -1);
				return;
			}

			String appId = rsjson.getString("appid");
			String userid = rsjson.getString("userid");
			sign = rsjson.getString("sign");
			
			UploadManager.authorize(appId, userid, sign);
			setCloudCallback(token, 0);
		}
	}

	/**
	 * 腾讯云回调
	 * 
	 * @param token
	 * @param reCode
	 */
	private void setCloudCallback(Token token, int reCode) {
		// token.o holds the CloudCallBack given to initCloud, and is null when none was given.
		if (token.o != null) {
			((CloudCallBack) token.o).finish(reCode);
		}
	}

	@Override
	public void onFailure(Token token, HttpException exp) {
		// Only cloud failures are reported; a failed subject request leaves the cached list as it
		// was.
		if (token.requestCode == RequestTag.R_CLOUD_T) {
			setCloudCallback(token, -1);
		}
	}

	@Override
	public void onAuthError(Token token) {
		// Every auth error shows a toast; cloud requests also report -1.
		ToastUtils.makeTextShort(applicationContext, R.string.request_unsafe);
		if (token.requestCode == RequestTag.R_CLOUD_T) {
			setCloudCallback(token, -1);
		}
	}
}
