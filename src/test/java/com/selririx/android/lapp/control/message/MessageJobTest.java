/*
 * Drives the message tab of MainActivity with Robolectric against the in-process Backend state.
 * Each test seeds rows into the shared state while holding its monitor, opens the tab, and then
 * waits for the lists to fill, because they are filled after the click is processed. Row 0 of the
 * contact list stands for all system messages. Clicking it switches to the sysmsg list and marks
 * the teacher's messages read. Later rows are chat contacts: a long press deletes one and a click
 * opens ChatActivity. Each test checks both the views and the backend rows, so the UI and the
 * store must agree.
 */
package com.selririx.android.lapp.control.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selririx.TestSupport;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.chat.ChatActivity;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Map;

/** The message tab of a fresh teacher, opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobTest {

	/**
	 * Stores one unread system message for the teacher. student and className are spliced into the
	 * JSON body as raw tokens, so callers pass either a quoted string or the bare literal null to
	 * leave a name out. The order and student ids in the body are fixed.
	 */
	private static void addSysmsg(int teacherId, int type, String time, String student, String className) {
		String body = "{\"orderId\":301,\"studentId\":203,\"studentName\":" + student + ",\"className\":" + className + "}";
		// Backend.state() is shared with the code that serves the app's requests, so every read
		// and write in these tests holds its monitor.
		synchronized (Backend.state()) {
			Backend.state().add("sysmsgs", Map.of("teacherId", teacherId, "messageType", type, "messageBody", body,
					"isRead", 0, "createTime", time));
		}
	}

	/**
	 * Builds a MainActivity through its whole lifecycle, switches to the message tab, and polls
	 * until the tab's contact list has been inflated.
	 */
	private static MainActivity openMessageTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_message).performClick();
		TestSupport.waitFor(() -> m.findViewById(R.id.message_lv_contact) != null);
		return m;
	}

	/**
	 * Renders the adapter's row at position into a new view and reads the TextView with that id.
	 * It reads the adapter's data even for rows that are not laid out, and it throws if the row
	 * has no such TextView.
	 */
	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	@Test
	public void systemMessagesAreReadThenAContactIsDeleted() {
		int teacherId = TestSupport.loginNewTeacher();
		addSysmsg(teacherId, 1, "2026-12-01 10:00:00", "\"赵磊\"", "\"初一数学\"");
		addSysmsg(teacherId, 2, "2026-12-02 10:00:00", "\"陈静\"", "\"初三数学\"");
		int contactId;
		synchronized (Backend.state()) {
			contactId = (Integer) Backend.state().add("contacts", Map.of("master", teacherId, "friend", 203, "kind",
					"teacher", "name", "赵磊", "message", "老师好", "createTime", "2026-12-02 20:00:00")).get("id");
		}
		MainActivity m = openMessageTab();
		ListView contacts = (ListView) m.findViewById(R.id.message_lv_contact);
		// Two rows means the system row plus the one contact. In row 0 the unread badge counts
		// both seeded messages, and the text is built from the newer one, the type-2 message.
		TestSupport.waitFor(() -> contacts.getChildCount() == 2 && "2".equals(text(contacts, 0, R.id.concat_unread))
				&& "陈静已确认学完了您的《初三数学》~~".equals(text(contacts, 0, R.id.concat_msg)));

		// Clicking the system row opens the sysmsg list. The badge clears only after the read
		// marks are stored, so the test waits for that.
		shadowOf(contacts).performItemClick(0);
		ListView sysmsgs = (ListView) m.findViewById(R.id.message_lv_sysmsg);
		TestSupport.waitFor(() -> text(contacts, 0, R.id.concat_unread).isEmpty());
		// The sysmsg list puts the newest first: the type-2 message above the type-1 one, each
		// with its own title.
		assertEquals("出师啦~~", text(sysmsgs, 0, R.id.sysmsg_item_title));
		assertEquals("有新订单啦~~", text(sysmsgs, 1, R.id.sysmsg_item_title));
		synchronized (Backend.state()) {
			// Rows left by other tests belong to other teachers and are skipped; each of this
			// teacher's messages must now have isRead 1.
			for (Map<String, Object> row : Backend.state().rows("sysmsgs")) {
				if (row.get("teacherId").equals(teacherId)) {
					assertEquals(1, row.get("isRead"));
				}
			}
		}

		m.findViewById(R.id.message_tv_back).performClick();
		assertEquals(View.VISIBLE, contacts.getVisibility());
		// Calls the long-click listener directly with row 1, the contact, which opens a
		// confirmation dialog.
		contacts.getOnItemLongClickListener().onItemLongClick(contacts, contacts.getChildAt(1), 1, 1);
		ArrayList<View> confirm = new ArrayList<View>();
		ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(confirm, "确定",
				View.FIND_VIEWS_WITH_TEXT);
		// Only Button views are clicked, because other views in the dialog may carry the same
		// text.
		for (View v : confirm) {
			if (v instanceof Button) {
				v.performClick();
			}
		}
		// After the delete only the system row is left, and the contact's backend row is gone.
		TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 1);
		synchronized (Backend.state()) {
			assertNull(Backend.state().row("contacts", contactId));
		}
	}

	@Test
	public void aStudentWhoWritesFirstBecomesAContact() {
		int teacherId = TestSupport.loginNewTeacher();
		MainActivity m = openMessageTab();
		// A received text message from sender s202 is handed to the chat manager as if it came
		// from the chat service. No contacts are seeded, so the tab has to add the sender itself.
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom("s202");
		message.addBody(new TextMessageBody("老师您好"));
		EMChatManager.getInstance().deliverMessage(message);
		ListView contacts = (ListView) m.findViewById(R.id.message_lv_contact);
		// A count of 2 is the system row plus the new contact at position 1. Its name comes from
		// the backend's student 202, and its badge counts this one message.
		TestSupport.waitFor(() -> contacts.getAdapter().getCount() == 2);
		assertEquals("陈静", text(contacts, 1, R.id.concat_name));
		assertEquals("老师您好", text(contacts, 1, R.id.concat_msg));
		assertEquals("1", text(contacts, 1, R.id.concat_unread));
		synchronized (Backend.state()) {
			// friend is compared as a string because the test does not rely on the stored value's
			// type. Exactly one row may link this teacher to student 202.
			assertEquals(1, Backend.state().rows("contacts").stream().filter(
					c -> c.get("master").equals(teacherId) && "202".equals(String.valueOf(c.get("friend")))).count());
		}
		// Clicking the contact starts ChatActivity with studentId 202, which matches the s202
		// sender.
		shadowOf(contacts).performItemClick(1);
		Intent chat = shadowOf(m).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(202, chat.getIntExtra("studentId", 0));
	}

	/** A message of an unknown type and one without names still list (gaps-program §4.2 l). */
	@Test
	public void systemListCopesWithUnknownTypesAndMissingNames() {
		int teacherId = TestSupport.loginNewTeacher();
		// The first message has null student and class names. The second has type 3, which gets no
		// title in the list.
		addSysmsg(teacherId, 1, "2026-12-01 10:00:00", "null", "null");
		addSysmsg(teacherId, 3, "2026-12-02 10:00:00", "\"陈静\"", "\"初三数学\"");
		MainActivity m = openMessageTab();
		shadowOf((ListView) m.findViewById(R.id.message_lv_contact)).performItemClick(0);
		ListView sysmsgs = (ListView) m.findViewById(R.id.message_lv_sysmsg);
		TestSupport.waitFor(() -> sysmsgs.getChildCount() == 2);
		// Row 0 is the newer, type-3 message, and its row view has no title view at all.
		assertNull(sysmsgs.getChildAt(0).findViewById(R.id.sysmsg_item_title));
		// Row 1, the type-1 message with null names, still renders, with the class name left
		// empty.
		assertEquals("购买了您的《》~~", text(sysmsgs, 1, R.id.sysmsg_item_content));
		// Clicking the unknown-type row starts no activity.
		shadowOf(sysmsgs).performItemClick(0);
		assertNull(shadowOf(m).getNextStartedActivity());
	}
}
