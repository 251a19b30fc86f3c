/*
 * Supplies default chat options: no server roster, no debug mode and no fixed process, each
 * changed by overriding, with the given context kept for subclasses.
 */
package com.selririx.android.lapp.hx;

import android.content.Context;

/**
 * The chat settings SelririxHXSDKHelper reads; SelririxHXSDKModel overrides them for this app.
 */
public class DefaultHXSDKModel {
	protected Context context;

	public DefaultHXSDKModel(Context ctx) {
		context = ctx;
	}

	public boolean getUseHXRoster() {
		return false;
	}

	public boolean isDebugMode() {
		return false;
	}

	/** The process the chat runs in; null means any. */
	public String getAppProcessName() {
		return null;
	}
}
