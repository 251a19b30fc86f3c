/*
 * Feeds incoming chat messages through EMChatManager.deliverMessage and checks how the app reacts
 * depending on whether MainActivity is in the foreground. In the background, text and command
 * messages both post notifications, and a command's notification reopens MainActivity on the
 * message tab. In the foreground, a command posts nothing; instead the message list reloads its
 * unread count from the backend's sysmsgs rows. Both tests log in first and, where they deliver in
 * the background, wait until the chat manager reports a current user.
 */
package com.selririx.android.lapp.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Map;

/** Messages that the other side sends through the chat stand-in, and the notifications they give. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {

	/**
	 * Builds a received message with one sender and one body and hands it to the chat manager as
	 * if it had just arrived.
	 */
	private static void deliver(EMMessage.Type type, String from, MessageBody body) {
		EMMessage message = EMMessage.createReceiveMessage(type);
		message.setFrom(from);
		message.addBody(body);
		EMChatManager.getInstance().deliverMessage(message);
	}

	/**
	 * The shadow sees every notification posted so far in the test, so sizes add up across
	 * deliveries.
	 */
	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void inTheBackgroundMessagesNotifyAndAnOrderOneOpensTheMessageTab() {
		LoginActivity login = TestSupport.login("13800000001", "123456");
		// The system pauses the finished login screen; then the user leaves the app.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(login);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		TestSupport.waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		// Pausing and stopping MainActivity puts the app in the background before anything is
		// delivered.
		main.pause().stop();

		deliver(EMMessage.Type.TXT, "s201", new TextMessageBody("老师好"));
		assertEquals(1, notifications().size());
		// The ticker reads the sender, a colon and a space, then the text.
		assertEquals("s201: 老师好", notifications().getAllNotifications().get(0).tickerText.toString());

		// A command body is the message type, a comma, then the text shown; type 1 gives the order
		// title checked below.
		deliver(EMMessage.Type.CMD, "admin", new CmdMessageBody("1,刘洋购买了您的《初二数学》"));
		assertEquals(2, notifications().size());
		Notification order = notifications().getNotification(1);
		assertEquals("新订单", order.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("刘洋购买了您的《初二数学》", order.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// A second one, the first not tapped yet, replaces it and opens with its own message.
		deliver(EMMessage.Type.CMD, "admin", new CmdMessageBody("2,刘洋已学完《初二数学》"));
		// After the second command there are still two notifications and index 1 now carries type
		// 2 and the text after the comma, so the order notification was replaced, not added.
		Intent opened = shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent();
		assertEquals(2, opened.getIntExtra("messageType", 0));
		assertEquals("刘洋已学完《初二数学》", opened.getStringExtra("messageContent"));
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

		// The notification's intent is delivered to the stopped activity, which is then restarted;
		// the wait passes only once the message tab's contact list is on screen.
		main.newIntent(opened).restart().resume();
		TestSupport.waitFor(() -> {
			View contacts = main.get().findViewById(R.id.message_lv_contact);
			return contacts != null && contacts.isShown();
		});
	}

	/** In the foreground a command message posts nothing; the open message tab reloads its unread mark. */
	@Test
	public void inTheForegroundAnOrderMessageRefreshesTheMessageTab() {
		int teacherId = TestSupport.loginNewTeacher();
		// The same map is added twice, once before the tab opens and once before the command, so
		// the unread badge can go from 1 to 2.
		Map<String, Object> sysmsg = Map.of("teacherId", teacherId, "messageType", 1, "isRead", 0, "createTime",
				"2026-12-01 10:00:00", "messageBody", "{\"orderId\":301,\"studentName\":\"刘洋\",\"className\":\"初二数学\"}");
		synchronized (Backend.state()) {
			Backend.state().add("sysmsgs", sysmsg);
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_message).performClick();
		TestSupport.waitFor(() -> m.findViewById(R.id.message_lv_contact) != null);
		ListView contacts = (ListView) m.findViewById(R.id.message_lv_contact);
		TestSupport.waitFor(() -> contacts.getChildCount() == 1
				&& "1".equals(((TextView) contacts.getChildAt(0).findViewById(R.id.concat_unread)).getText().toString()));

		synchronized (Backend.state()) {
			Backend.state().add("sysmsgs", sysmsg);
		}
		deliver(EMMessage.Type.CMD, "admin", new CmdMessageBody("1,刘洋购买了您的《初二数学》"));
		// Nothing is posted while MainActivity is in the foreground.
		assertEquals(0, notifications().size());
		// The second row is already stored, but the badge shows 2 only once the command has made
		// the open tab reload.
		TestSupport.waitFor(() -> "2".equals(((TextView) contacts.getChildAt(0).findViewById(R.id.concat_unread))
				.getText().toString()));
	}
}
