/*
 * Shows one chat conversation, found by the student's chat account, in a list that is rebuilt from
 * the chat SDK on resume, after each sent message and on each incoming message from that student.
 * The event listener is registered only between onResume and onPause, so messages that arrive
 * while the page is paused are picked up by the reload in onResume. Sending and receiving both
 * lead to saveContact, which writes the contact row at most once per page.
 */
package com.selririx.android.lapp.control.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.control.BaseActivity;
import com.selririx.android.lapp.hx.SmileUtils;
import com.selririx.android.lapp.model.dao.ChatDao;
import com.selririx.android.lapp.model.entity.UserContactEntity;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.old.util.CommonUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天: the teacher's one-to-one chat with a student. Extras: studentId and teacherId (int),
 * avatar (full URL), mobile and name. The first message sent or received here saves the student as
 * the teacher's contact, so that it lists on the message tab.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		EMEventListener {
	private int studentId;
	private int teacherId;
	private String avatar;
	private String mobile;
	private String name;
	private EditText textEt;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;
	private boolean contactSaved = false;

	/** A student's chat account, as the server keeps it. */
	public static String chatId(int studentId) {
		// Example: studentId 42 gives "s42". MessageFragment uses the same form to match
		// conversations to contacts.
		return "s" + studentId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Intent intent = getIntent();
		// A missing id reads as 0, which gives the chat account "s0".
		studentId = intent.getIntExtra("studentId", 0);
		teacherId = intent.getIntExtra("teacherId", 0);
		avatar = intent.getStringExtra("avatar");
		mobile = intent.getStringExtra("mobile");
		name = intent.getStringExtra("name");

		fT(R.id.chat_tv_name).setText(name);
		f(R.id.chat_tv_call).setOnClickListener(this);
		f(R.id.chat_btn_send).setOnClickListener(this);
		textEt = fE(R.id.chat_et_text);
		adapter = new MessageAdapter();
		ListView listView = fList(R.id.chat_lv_messages);
		listView.setAdapter(adapter);

		if (EMChatManager.getInstance().getCurrentUser() == null) {
			app.loginHX();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().registerEventListener(this);
		showMessages();
	}

	@Override
	protected void onPause() {
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	/** Shows the whole conversation and marks it read. */
	private void showMessages() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(
				chatId(studentId));
		// The list is replaced rather than appended to, so calling this again does not duplicate
		// rows.
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		// Marking read here is what clears this contact's unread count on the message tab, which
		// reads getUnreadMsgCount.
		conversation.markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
	}

	private void send() {
		// The text is trimmed, so input of only spaces is not sent.
		final String text = textEt.getText().toString().trim();
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(chatId(studentId));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				// The field is cleared only after a confirmed send; on error the text stays for
				// another try.
				textEt.setText("");
				showMessages();
				saveContact(text);
			}

			@Override
			public void onError(int code, String msg) {
				ToastUtils.makeTextShort(ChatActivity.this, R.string.chat_send_fail);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/** Once per page: the contact is saved off the main thread, since ChatDao blocks. */
	private void saveContact(String text) {
		if (contactSaved) {
			return;
		}
		// The flag is set before the thread starts, so a second message sent right after the first
		// still skips the save.
		contactSaved = true;
		final UserContactEntity contact = new UserContactEntity();
		contact.setMaster(teacherId);
		contact.setFriend(studentId);
		// Example for the avatar below: Api.AVATAR + "a.png" is kept as "a.png". A null avatar, or
		// a URL that starts differently, is kept as given.
		contact.setName(name);
		// The extra is the full URL; the contact keeps the file name, as the server gives it.
		contact.setAvatar(avatar != null && avatar.startsWith(Api.AVATAR) ? avatar
				.substring(Api.AVATAR.length()) : avatar);
		contact.setMobile(mobile);
		contact.setMessage(text);
		// The contact's time is the moment of saving, and its message is the text that caused the
		// save.
		contact.setCreateTime(DateUtils.dateToString(new Date()));
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The application context keeps the thread from holding on to the activity after
				// it closes.
				new ChatDao(getApplicationContext()).newOrUpdateTeacherConcat(contact);
			}
		}).start();
	}

	/** A message of this conversation is shown; one of another goes to the notification. */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() != EMNotifierEvent.Event.EventNewMessage) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		// Messages are matched on the sender's account, so only incoming messages from this
		// student reload the list. Messages sent from here are shown through send's callback
		// instead.
		if (chatId(studentId).equals(message.getFrom())) {
			showMessages();
			saveContact(CommonUtils.getMessageDigest(message, this));
		} else {
			notifyNewMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_btn_send:
			send();
			break;
		case R.id.chat_tv_call:
			// ACTION_DIAL only fills the dialer with the number; the user still places the call.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			break;
		}
	}

	/**
	 * Lists the messages in the SDK's order, using one row layout for both directions.
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Positions double as ids, since the list has no stable keys.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(
						R.layout.item_chat_message, parent, false);
			}
			EMMessage message = messages.get(position);
			boolean sent = message.direct == EMMessage.Direct.SEND;
			TextView shown = (TextView) convertView.findViewById(sent ? R.id.chat_item_sent
					: R.id.chat_item_received);
			TextView other = (TextView) convertView.findViewById(sent ? R.id.chat_item_received
					: R.id.chat_item_sent);
			shown.setText(SmileUtils.getSmiledText(ChatActivity.this,
					CommonUtils.getMessageDigest(message, ChatActivity.this)),
					TextView.BufferType.SPANNABLE);
			// Both visibilities are set every time, because a recycled row may last have shown the
			// other direction.
			shown.setVisibility(View.VISIBLE);
			other.setVisibility(View.GONE);
			return convertView;
		}
	}
}
