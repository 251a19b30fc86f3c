/*
 * Adapts the xUtils callback to OnRequestListener, passing the fixed Token on every call so that
 * one listener can serve many requests. onSuccess parses the body with fastjson only to look for
 * the auth code, then passes the original string on. Transport failures reach onFailure with the
 * exception, and the message text is dropped.
 */
package com.selririx.android.lib.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Hands the replies to the listener with the token. A reply whose errorCode is AUTH_ERROR (the
 * server's answer to a bad authToken) goes to onAuthError; every other body, error codes
 * included, goes to onSuccess.
 */
public class ExRequestCallback extends RequestCallBack<String> {
	public static final int AUTH_ERROR = -4;

	private final Token token;
	private final OnRequestListener listener;

	public ExRequestCallback(Token token, OnRequestListener listener) {
		this.token = token;
		this.listener = listener;
	}

	@Override
	public void onStart() {
		listener.onStart(token);
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		listener.onLoading(token, total, current, isUploading);
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (isAuthError(responseInfo.result)) {
			listener.onAuthError(token);
		} else {
			listener.onSuccess(token, responseInfo.result);
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		listener.onFailure(token, error);
	}

	/**
	 * Integer.valueOf(...).equals avoids unboxing a missing errorCode, so a body without the field
	 * is not an auth error; a JSON array or number fails the instanceof test.
	 */
	private static boolean isAuthError(String body) {
		try {
			Object reply = JSON.parse(body);
			return reply instanceof JSONObject
					&& Integer.valueOf(AUTH_ERROR).equals(((JSONObject) reply).getInteger("errorCode"));
		} catch (Exception e) {
			// Not JSON, or an errorCode that is not a number: not the auth reply.
			return false;
		}
	}
}
