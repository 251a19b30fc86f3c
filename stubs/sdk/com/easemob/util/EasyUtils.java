// Stand-in for the chat SDK's EasyUtils (com.easemob): whether one of the app's activities is resumed.
package com.easemob.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

public class EasyUtils {
	private static Application watched;
	private static volatile int resumed;

	/** Starts counting the app's resumed activities; EMChat.init calls it. */
	public static synchronized void watchActivities(Application app) {
		if (app == watched) {
			return;
		}
		watched = app;
		resumed = 0;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityResumed(Activity activity) {
				resumed++;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				resumed--;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}

	public static boolean isAppRunningForeground(Context context) {
		watchActivities((Application) context.getApplicationContext());
		return resumed > 0;
	}
}
