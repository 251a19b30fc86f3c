// Stand-in for the chat SDK's EMChatManager (com.easemob), written for this app's calls. There is no
// chat server: login only remembers the user, sent messages are kept in memory per conversation,
// and deliverMessage is how the other side's messages arrive (tests call it).
// Callbacks and listeners run on the main thread.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private static final int ERROR = -1;

	private volatile String currentUser;
	private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();
	private final List<EMEventListener> listeners = new CopyOnWriteArrayList<EMEventListener>();

	public static EMChatManager getInstance() {
		return instance;
	}

	void reset() {
		currentUser = null;
		conversations.clear();
		listeners.clear();
	}

	/** The password is not checked: there is no account server behind this stand-in. */
	public void login(String username, String password, final EMCallBack callback) {
		if (username == null || username.length() == 0) {
			runOnMain(new Runnable() {
				@Override
				public void run() {
					callback.onError(ERROR, "用户名为空");
				}
			});
			return;
		}
		currentUser = username;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess();
			}
		});
	}

	public void logout(final EMCallBack callback) {
		currentUser = null;
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Null when not logged in. */
	public String getCurrentUser() {
		return currentUser;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation(username);
			conversations.put(username, c);
		}
		return c;
	}

	/** A copy, keyed by the other side's user name. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations);
	}

	public boolean deleteConversation(String username) {
		return conversations.remove(username) != null;
	}

	/** Stores the message in the conversation with its receiver; fails when not logged in. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser;
		if (user != null) {
			message.setFrom(user);
			getConversation(message.getTo()).addMessage(message);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (callback == null) {
					return;
				}
				if (user == null) {
					callback.onError(ERROR, "未登录");
				} else {
					callback.onSuccess();
				}
			}
		});
	}

	public void registerEventListener(EMEventListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A message from the other side arrives: a chat message is stored, unread, in the conversation
	 * with its sender; a command message is not stored. Then the listeners are told.
	 */
	public void deliverMessage(EMMessage message) {
		if (message.getTo() == null) {
			message.setTo(currentUser);
		}
		final EMNotifierEvent.Event type;
		if (message.getType() == EMMessage.Type.CMD) {
			type = EMNotifierEvent.Event.EventNewCMDMessage;
		} else {
			type = EMNotifierEvent.Event.EventNewMessage;
			getConversation(message.getFrom()).addMessage(message);
		}
		final EMNotifierEvent event = new EMNotifierEvent(type, message);
		runOnMain(new Runnable() {
			@Override
			public void run() {
				for (EMEventListener l : listeners) {
					l.onEvent(event);
				}
			}
		});
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
