/*
 * Owns the chat start-up and one shared event listener. onInit must run first: it stores the
 * context and model that the listener and notifications use, then starts the chat and registers
 * the listener. Each incoming event then passes through the listener, which picks a system
 * notification, a new-message notification or none, and afterwards runs every registered hook. The
 * hook list is static, so screens add and remove hooks without holding this helper.
 */
package com.selririx.android.lapp.hx;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.NotificationCompat;
import com.easemob.util.EasyUtils;
import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.old.util.CommonUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Starts the chat and listens for new messages: a command message ("type,content") becomes
 * SelririxApplication.notifySystemMessage's notification, a chat message while the app is in the
 * background a new-message notification. Then the message hooks run (the message tab refreshes
 * through one), on the main thread.
 */
public class SelririxHXSDKHelper {
	/**
	 * One id for every chat notification, so each new one replaces the one already shown.
	 */
	private static final int notifiId = 12;
	/**
	 * Copy-on-write, so a hook, or another thread, may add or remove hooks while the listener
	 * iterates over a snapshot.
	 */
	private static final List<Runnable> messageHooks = new CopyOnWriteArrayList<Runnable>();

	protected Context appContext;
	protected DefaultHXSDKModel hxModel;
	private String hxId;
	private String password;

	private final EMEventListener messageListener = new EMEventListener() {
		@Override
		public void onEvent(EMNotifierEvent event) {
			EMMessage message = (EMMessage) event.getData();
			// Command events go to the system notification whatever the app's state; other events
			// notify only when the app is not in the foreground.
			if (event.getEvent() == EMNotifierEvent.Event.EventNewCMDMessage) {
				SelririxApplication.getInstance().notifySystemMessage(
						(CmdMessageBody) message.getBody());
			} else if (!EasyUtils.isAppRunningForeground(appContext)) {
				notifyNewMessage(message);
			}
			// Hooks run for every event, including foreground chat messages that raise no
			// notification.
			for (Runnable hook : messageHooks) {
				hook.run();
			}
		}
	};

	/**
	 * Starts the chat in the process the model names only; returns whether it did.
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		hxModel = createModel();
		String processName = hxModel.getAppProcessName();
		String current = currentProcessName();
		// The chat is skipped only when both names are known and differ; if either is null it
		// starts. Example: a model naming "app" makes an "app:remote" process return false.
		if (processName != null && current != null && !processName.equals(current)) {
			return false;
		}
		EMChat.getInstance().init(context);
		EMChatManager.getInstance().registerEventListener(messageListener);
		return true;
	}

	protected DefaultHXSDKModel createModel() {
		return new SelririxHXSDKModel(appContext);
	}

	/** hook runs after each new chat or command message, until it is removed. */
	public static void addMessageHook(Runnable hook) {
		messageHooks.add(hook);
	}

	public static void removeMessageHook(Runnable hook) {
		messageHooks.remove(hook);
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** Like BaseActivity.notifyNewMessage, but the notification stays until it is opened. */
	private void notifyNewMessage(EMMessage message) {
		String ticker = CommonUtils.getMessageDigest(message, appContext);
		// Example: a text message "hi [):]" becomes "hi " followed by the expression string, since
		// each bracketed token of two or three characters is replaced.
		if (message.getType() == EMMessage.Type.TXT) {
			ticker = ticker.replaceAll("\\[.{2,3}\\]", appContext.getString(R.string.expression));
		}
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, notifiId, intent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
				.setSmallIcon(appContext.getApplicationInfo().icon)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setTicker(message.getFrom() + ": " + ticker)
				.setContentTitle(message.getFrom()).setContentText(ticker)
				.setContentIntent(pendingIntent);
		NotificationManager nm = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(notifiId, builder.build());
	}

	/**
	 * Finds this process's name by matching its pid in the running-process list; returns null when
	 * the list is null or has no match, which lets onInit start the chat.
	 */
	private String currentProcessName() {
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}
}
