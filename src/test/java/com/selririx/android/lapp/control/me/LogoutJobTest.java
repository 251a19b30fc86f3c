/*
 * Logs in a fixed account, opens the Me tab and taps logout. Logout must clear both the chat user
 * and the application's current user and finish MainActivity, which starts a new MainActivity. It
 * must also keep the account in shared preferences, so a new LoginActivity shows it prefilled.
 */
package com.selririx.android.lapp.control.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.LoginActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lib.utils.ShareUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Logging out from the me tab. */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

	@Test
	public void logoutKeepsTheAccountClearsTheUserAndRestartsMain() {
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The chat login finishes asynchronously, so the test waits for it before checking that
		// logout clears it.
		TestSupport.waitFor(() -> EMChatManager.getInstance().getCurrentUser() != null);
		main.findViewById(R.id.main_ll_id_me).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.me_bb_id_login_out) != null);
		// Clearing earlier started activities makes the next one read the activity that logout
		// starts.
		shadowOf(main).clearNextStartedActivities();

		main.findViewById(R.id.me_bb_id_login_out).performClick();
		TestSupport.waitFor(main::isFinishing);
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(SelririxApplication.getInstance().getCurrentUser());
		// The account survives logout under the l_before_login_user key, which LoginActivity reads
		// to prefill its field.
		assertEquals("13800000001", ShareUtils.getString(main, "l_before_login_user"));
		assertEquals(MainActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000001", ((EditText) login.findViewById(R.id.login_user)).getText().toString());
	}
}
