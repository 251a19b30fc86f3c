/*
 * Checks the home tab of MainActivity. The first test seeds orders and teacher fields in Backend
 * and checks the teaching hours, the student count and the completion ring. It then checks the
 * banner paging, and that each entry opens its screen or fragment page, activity entries with the
 * teacher id. Switching tabs reloads the figures after a new order. When logged out, every entry
 * opens LoginActivity and the figures stay as they were. The last test lets figures arrive after
 * the activity is destroyed and expects no crash.
 */
package com.selririx.android.lapp.control.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.control.LoginActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.comment.CommentFragment;
import com.selririx.android.lapp.control.finduser.FindTeacherFragment;
import com.selririx.android.lapp.control.wallet.WalletFragment;
import com.selririx.android.lib.imageindicator.ViewFlow;
import com.selririx.old.activity.HomeEditPageActivity;
import com.selririx.old.activity.SheQvActivity;
import com.selririx.old.activity.SubjectConfigActivity;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The home tab: statistics, completion ring, banner and its entries. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobTest {

	/**
	 * The order of these ids matches the screen names listed in the first test, so index i pairs
	 * an entry with what it opens.
	 */
	private static final int[] ENTRIES = { R.id.home_b_wszl, R.id.home_b_ckth, R.id.home_b_wdpj, R.id.home_b_wdqb,
			R.id.home_b_zxdt, R.id.home_b_sqjl };

	private static String text(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getText().toString();
	}

	/**
	 * Builds an order row and adds it to Backend. It takes no lock itself, so callers must hold
	 * the Backend lock.
	 */
	private static void order(int teacherId, int state, int count, int studentId) {
		Map<String, Object> o = new HashMap<String, Object>();
		o.put("teacherId", teacherId);
		o.put("state", state);
		o.put("count", count);
		o.put("studentId", studentId);
		o.put("createTime", "2026-12-01 10:00:00");
		Backend.state().add("orders", o);
	}

	/**
	 * Identifies the banner's shown image by the resource id its drawable was created from.
	 */
	private static int banner(ViewFlow flow) {
		return shadowOf(((ImageView) flow.getSelectedView()).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeTabShowsTheReplacementsFiguresPagesTheBannerAndOpensEachEntry() {
		int id = TestSupport.loginNewTeacher();
		synchronized (Backend.state()) {
			Backend.state().row("teachers", id).put("name", "赵敏");
			Backend.state().row("teachers", id).put("school", "北京师范大学");
			order(id, 2, 3, 201);
			order(id, 2, 2, 201);
			order(id, 1, 1, 202);
			order(id, 0, 4, 203);
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five hours is 3 plus 2 from the two state-2 orders; the state-1 and state-0 orders add
		// nothing.
		TestSupport.waitFor(() -> text(m, R.id.classTime).equals("授课时长：5 小时"));
		// Students 201 and 202 make 2: 201 counts once despite two orders, and 203, with only a
		// state-0 order, is not counted.
		assertEquals("学生：2人", text(m, R.id.studentCount));
		View ring = m.findViewById(R.id.ziliao_progress);
		TestSupport.waitFor(() -> (Integer) ReflectionHelpers.getField(ring, "progress") == 12); // 2 of 17

		ViewFlow flow = (ViewFlow) m.findViewById(R.id.home_adv);
		int page = flow.getSelectedItemPosition(), image = banner(flow);
		// Idling the main looper for 4.5 seconds lets the banner move on by exactly one page, onto
		// a different image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(page + 1, flow.getSelectedItemPosition());
		assertNotEquals(image, banner(flow));

		Application app = RuntimeEnvironment.getApplication();
		String[] opened = { HomeEditPageActivity.class.getName(), SubjectConfigActivity.class.getName(),
				CommentFragment.class.getName(), WalletFragment.class.getName(), FindTeacherFragment.class.getName(),
				SheQvActivity.class.getName() };
		for (int i = 0; i < ENTRIES.length; i++) {
			m.findViewById(ENTRIES[i]).performClick();
			Intent next = shadowOf(app).getNextStartedActivity();
			// Fragment entries go through MainFragmentActivity with fragment_classname; activity
			// entries name the class directly and pass the teacher id as a string.
			if (next.hasExtra("fragment_classname")) {
				assertEquals(opened[i], next.getStringExtra("fragment_classname"));
			} else {
				assertEquals(opened[i], next.getComponent().getClassName());
				assertEquals(String.valueOf(id), next.getStringExtra("teacherId"));
			}
		}

		synchronized (Backend.state()) {
			// A new state-2 order of 6 raises the hours from 5 to 11 and adds student 204 as the
			// third.
			order(id, 2, 6, 204);
		}
		m.findViewById(R.id.main_ll_id_me).performClick();
		// Leaving the home tab and returning is what makes it request the figures again.
		m.findViewById(R.id.main_ll_id_home).performClick();
		TestSupport.waitFor(() -> text(m, R.id.classTime).equals("授课时长：11 小时"));
		assertEquals("学生：3人", text(m, R.id.studentCount));
	}

	@Test
	public void loggedOutTheEntriesOpenTheLoginAndNoFiguresAreAsked() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Captured before the taps, so an unchanged value after a second's idle shows no figures
		// were applied.
		String before = text(m, R.id.classTime);
		for (int entry : ENTRIES) {
			m.findViewById(entry).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(before, text(m, R.id.classTime));
	}

	@Test
	public void figuresThatComeAfterTheScreenClosedDoNotCrash() {
		TestSupport.loginNewTeacher();
		TextView classTime;
		// Holding the Backend lock through setup and destroy blocks the answer until the screen is
		// gone. The fresh teacher has no orders, so the late answer sets 0 hours on the detached
		// view.
		synchronized (Backend.state()) { // the replacement answers once the screen is gone
			ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
			classTime = (TextView) c.get().findViewById(R.id.classTime);
			c.pause().stop().destroy();
		}
		TestSupport.waitFor(() -> classTime.getText().toString().equals("授课时长：0 小时"));
	}
}
