/*
 * Follows the first start from the welcome pages to MainActivity, then login from the "me" tab,
 * then the login screen's checks. Leaving the welcome pages starts MainActivity once, and a second
 * WelcomeActivity finishes during create. A successful login stores the user under
 * "l_current_user" and signs in to chat, after which the "me" tab shows the teacher's display
 * name. Failed or empty logins leave the application's current user null.
 */
package com.selririx.android.lapp.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start (welcome, main, login from a tab) and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

	@Test
	public void welcomeThenMainThenLoginOpensTheTab() {
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Each fling goes from x 300 to x 100, 200 pixels leftward, with zero velocity.
		for (int i = 0; i < 2; i++) { // swipe left to the last page
			w.onFling(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0),
					MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0), 0, 0);
		}
		w.findViewById(R.id.fb_go_main_page).performClick();
		w.findViewById(R.id.fb_go_main_page).performClick(); // a quick second tap starts nothing more
		// The start is read from the application shadow; the null that follows proves the second
		// tap queued nothing.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// Only create() is run, so the finish and the start of MainActivity both happen in
		// onCreate.
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		assertTrue(again.isFinishing()); // a second launch skips the intro
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		TestSupport.waitFor(() -> main.findViewById(R.id.home_b_wdqb) != null);
		assertTrue(main.findViewById(R.id.home_b_wdqb).isShown());

		// Logged out, the "me" tab starts LoginActivity and its own content is never attached.
		main.findViewById(R.id.main_ll_id_me).performClick();
		next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(main.findViewById(R.id.me_tv_id_name));

		// login returns the LoginActivity; it finishing means the login succeeded.
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		UserEntity u = ShareUtils.getObject(main, "l_current_user", UserEntity.class);
		assertEquals(101, u.getTeacherId());
		// The chat sign-in ends asynchronously, with the teacher's chat id as the current user.
		TestSupport.waitFor(() -> u.getTeacherHX().equals(EMChatManager.getInstance().getCurrentUser()));

		main.findViewById(R.id.main_ll_id_me).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.me_tv_id_name) != null);
		TextView name = (TextView) main.findViewById(R.id.me_tv_id_name);
		assertTrue(name.isShown());
		assertEquals(u.getTeacherInfo().getDisplayName(), name.getText().toString());
		// Switching to "me" hides the home tab's content.
		assertFalse(main.findViewById(R.id.home_b_wdqb).isShown());
	}

	@Test
	public void wrongPasswordShowsTheMessageAndSavesNoUser() {
		LoginActivity a = TestSupport.login("13800000001", "wrong");
		// A wrong password keeps the login screen open.
		assertFalse(a.isFinishing());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(SelririxApplication.getInstance().getCurrentUser());
	}

	@Test
	public void emptyFieldsShowTheCodesMessages() {
		// Each empty field gives its own message, and neither attempt stores a user.
		TestSupport.login("", "123456");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		TestSupport.login("13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(SelririxApplication.getInstance().getCurrentUser());
	}
}
