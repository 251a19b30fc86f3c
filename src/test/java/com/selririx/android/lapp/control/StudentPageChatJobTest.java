/*
 * Runs the chat that starts from a student's page, with a fixed account logged in before each
 * test. It opens MainFragmentActivity hosting DynamicStudentHomeFragment for student 202, taps the
 * send-message button, and builds the ChatActivity from the intent that tap started. One sent
 * message must then appear in three places: the chat's message list, the EMChatManager
 * conversation for that student, and a contacts row in Backend state.
 */
package com.selririx.android.lapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.control.chat.ChatActivity;
import com.selririx.android.lapp.control.student.DynamicStudentHomeFragment;
import com.selririx.server.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The chat, opened from a student's page as the program opens it. */
@RunWith(RobolectricTestRunner.class)
public class StudentPageChatJobTest {

	@Before
	public void login() {
		// Each test needs a signed-in user, and a login that succeeds finishes LoginActivity,
		// which isFinishing confirms.
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
	}

	@Test
	public void chatFromAStudentsPageSendsAndSavesTheContact() {
		Intent page = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class)
				.putExtra("fragment_classname", DynamicStudentHomeFragment.class.getName())
				.putExtra("studentId", "202");
		MainFragmentActivity p = Robolectric.buildActivity(MainFragmentActivity.class, page).setup().get();
		// The name view's hint is set only once the student's data has arrived, so the button is
		// pressed only after the page has loaded.
		TestSupport.waitFor(() -> ((TextView) p.findViewById(R.id.student_home_tv_id_name)).getHint() != null);
		p.findViewById(R.id.send_msg_to_student).performClick();
		Intent chat = shadowOf(p).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());

		ChatActivity c = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
		assertEquals("陈静", ((TextView) c.findViewById(R.id.chat_tv_name)).getText().toString());
		((EditText) c.findViewById(R.id.chat_et_text)).setText("明天上午上课");
		c.findViewById(R.id.chat_btn_send).performClick();
		ListView messages = (ListView) c.findViewById(R.id.chat_lv_messages);
		TestSupport.waitFor(() -> messages.getAdapter().getCount() == 1);
		// Chat conversations are keyed by "s" plus the student id, so student 202 is "s202".
		assertEquals(1, EMChatManager.getInstance().getConversation("s202").getAllMessages().size());
		// The contact is saved asynchronously, so this polls Backend until some row has friend 202
		// and the sent text. String.valueOf lets the id match whether it is stored as a number or
		// a string.
		TestSupport.waitFor(() -> {
			for (Map<String, Object> row : Backend.state().rows("contacts")) {
				if ("202".equals(String.valueOf(row.get("friend")))
						&& "明天上午上课".equals(row.get("message"))) {
					return true;
				}
			}
			return false;
		});
	}
}
