// Stand-in for the push client's Params (com.selririx.ddpush), written for activity/LoginActivity's call.
package com.selririx.ddpush;

import android.content.Context;

public class Params {
	public static final String PREFS = "ddpush";

	/** Stores the account the push service connects as. */
	public static void saveAccountInfo(Context context, String loginName) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("account", loginName).commit();
	}
}
