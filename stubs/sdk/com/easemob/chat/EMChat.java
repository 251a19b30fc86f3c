// Stand-in for the chat SDK's EMChat (com.easemob): init(Context), called once per process start.
package com.easemob.chat;

import android.app.Application;
import android.content.Context;

import com.easemob.util.EasyUtils;

public class EMChat {
	private static final EMChat instance = new EMChat();
	private Context appContext;

	public static EMChat getInstance() {
		return instance;
	}

	/**
	 * A new application context means a new process: the chat state, kept only in memory, starts
	 * empty again.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		if (app != appContext) {
			appContext = app;
			EMChatManager.getInstance().reset();
			EasyUtils.watchActivities((Application) app);
		}
	}
}
