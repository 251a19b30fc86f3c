/*
 * Two static helpers. One asks ConnectivityManager whether an active network is connected; the
 * other turns a chat message into one line of text.
 */
package com.selririx.old.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/**
 * Network check and chat message digests, for every package of the app.
 */
public class CommonUtils {

	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null here means there is no active network, and that is read as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * One line for a message: the text of a text message, a label for the other types.
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		switch (message.getType()) {
		case TXT:
			// Only TXT messages are cast to TextMessageBody, so no other type reaches the cast.
			return ((TextMessageBody) message.getBody()).getMessage();
		case IMAGE:
			return "[图片]";
		case VOICE:
			return "[语音]";
		case VIDEO:
			return "[视频]";
		case LOCATION:
			return "[位置]";
		case FILE:
			return "[文件]";
		default:
			// Types not listed give an empty string, never null.
			return "";
		}
	}
}
