/*
 * Runs the teacher's chat with a student, reached two ways: from a contact on the message tab, or
 * directly with the extras a student page passes. The first test sends a message, then checks the
 * chat list, the EMChatManager conversation and the saved contact. It finishes the chat and feeds
 * MainActivity the chat's result so the tab reloads. The second test delivers incoming messages
 * from two students and checks that only the open student's message joins the chat and is marked
 * read. waitForContact polls Backend state, holding its lock while scanning the contacts table.
 */
package com.selririx.android.lapp.control.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.model.entity.UserContactEntity;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

/** The chat with a student, opened from a contact on the message tab or with a student page's extras. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {

	/** Waits until the replacement keeps the teacher's contact with that student and message. */
	private static void waitForContact(int teacherId, int studentId, String message) {
		// Locking Backend.state() keeps the scan from reading rows while the backend thread
		// changes them.
		TestSupport.waitFor(() -> {
			synchronized (Backend.state()) {
				for (Map<String, Object> row : Backend.state().rows("contacts")) {
					if (String.valueOf(teacherId).equals(String.valueOf(row.get("master")))
							&& String.valueOf(studentId).equals(String.valueOf(row.get("friend")))) {
						// The first row matching teacher and student decides the result, so an
						// older message there returns false and polling continues until the text
						// changes.
						return message.equals(row.get("message"));
					}
				}
				return false;
			}
		});
	}

	@Test
	public void chatFromAContactSendsAndTheTabShowsTheMessage() {
		int teacherId = TestSupport.loginNewTeacher();
		synchronized (Backend.state()) {
			// The contact is seeded under the lock before MainActivity starts, so the message
			// tab's first load includes it.
			Backend.state().add("contacts", Map.of("master", teacherId, "friend", 203, "kind", "teacher", "name", "赵磊",
					"mobile", "13900000203", "message", "老师好", "createTime", "2026-12-02 20:00:00"));
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_message).performClick();
		TestSupport.waitFor(() -> m.findViewById(R.id.message_lv_contact) != null);
		ListView contacts = (ListView) m.findViewById(R.id.message_lv_contact);
		// Two rows are expected, and the seeded contact is taken to be at position 1, which is the
		// row clicked and later checked.
		TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 2);
		shadowOf(contacts).performItemClick(1);
		// The tab starts the chat for a result, and that result is what makes the tab refresh
		// afterwards.
		ShadowActivity.IntentForResult chat = shadowOf(m).getNextStartedActivityForResult();

		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat.intent).setup().get();
		assertEquals("赵磊", ((TextView) c.findViewById(R.id.chat_tv_name)).getText().toString());
		((EditText) c.findViewById(R.id.chat_et_text)).setText("周六上午九点见");
		c.findViewById(R.id.chat_btn_send).performClick();
		TestSupport.waitFor(() -> ((ListView) c.findViewById(R.id.chat_lv_messages)).getAdapter().getCount() == 1);
		// The contact was seeded with friend 203, so its conversation id is "s203".
		assertEquals(1, EMChatManager.getInstance().getConversation("s203").getAllMessages().size());
		waitForContact(teacherId, 203, "周六上午九点见");

		c.finish();
		// Even a RESULT_CANCELED with no data is enough for the tab to reload its contacts, after
		// which row 1 carries the last sent text.
		shadowOf(m).receiveResult(chat.intent, Activity.RESULT_CANCELED, null);
		TestSupport.waitFor(() -> "周六上午九点见".equals(((UserContactEntity) contacts.getAdapter().getItem(1)).getMessage()));
	}

	/**
	 * The student's message shows in the chat, is read and saves the contact; another student's
	 * gives only the passing notification of an app in the foreground (BaseActivity.notifyNewMessage).
	 */
	@Test
	public void incomingMessagesShowInTheirOwnChatOnly() {
		int teacherId = TestSupport.loginNewTeacher();
		// The chat is built straight from these extras, the same ones a student page supplies,
		// without going through the message tab.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("studentId", 204)
				.putExtra("teacherId", teacherId).putExtra("avatar", Api.AVATAR).putExtra("mobile", "13900000204")
				.putExtra("name", "孙悦");
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		// Messages are delivered only after the chat account is logged in, so there is a current
		// user to receive them.
		TestSupport.waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		// One message comes from the open chat's student (s204) and one from another student
		// (s201).
		for (String from : new String[] { "s204", "s201" }) {
			EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			message.setFrom(from);
			message.addBody(new TextMessageBody("老师好"));
			EMChatManager.getInstance().deliverMessage(message);
		}
		// Only s204's message enters the open chat's list. Its conversation is read, s201's stays
		// unread, and no notification is posted.
		assertEquals(1, ((ListView) c.findViewById(R.id.chat_lv_messages)).getAdapter().getCount());
		assertEquals(0, EMChatManager.getInstance().getConversation("s204").getUnreadMsgCount());
		assertEquals(1, EMChatManager.getInstance().getConversation("s201").getUnreadMsgCount());
		assertEquals(0, shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).size());
		waitForContact(teacherId, 204, "老师好");
	}
}
