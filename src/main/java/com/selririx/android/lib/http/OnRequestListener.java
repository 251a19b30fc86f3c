/*
 * Each method receives the Token given to ExRequestCallback, so one implementation can tell
 * concurrent requests apart by requestCode.
 */
package com.selririx.android.lib.http;

import com.lidroid.xutils.exception.HttpException;

/**
 * Replies of Http.get and Http.post, on the main thread. onSuccess gets the raw body.
 */
public interface OnRequestListener {
	void onStart(Token token);

	void onLoading(Token token, long total, long current, boolean isUploading);

	void onSuccess(Token token, String result);

	void onFailure(Token token, HttpException exp);

	void onAuthError(Token token);
}
