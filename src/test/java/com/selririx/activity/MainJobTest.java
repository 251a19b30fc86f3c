/*
 * Robolectric tests of MainActivity and its tabs, each opened with the teacherId, userId and
 * account extras that a login sends. They cover the first-run and splash pages and the static
 * splashFlag that limits them to once per process. They also cover the login redirect for tabs
 * that need a teacher, and saving and deleting timetable cells checked against Backend rows.
 * Further cases recreate the activity, reattach the timetable fragment, send many HTTP requests in
 * parallel, and check the Me tab's profile, update check, about page and logout. Replies arrive on
 * other threads, so results are awaited with waitFor.
 */
package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.http.Http;
import com.selririx.old.activity.AboutUsActivity;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;
import com.selririx.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** MainActivity and its tabs, opened with the extras that LoginActivity sends. */
@RunWith(RobolectricTestRunner.class)
public class MainJobTest {

	@Test
	public void homeShowsNameAndCompletionAfterTheFirstRunPagesThenTheSplashOncePerProcess() {
		Intent i = fresh();
		// Backend.state() is changed only while holding its own monitor, the same lock these tests
		// take whenever they touch it.
		synchronized (Backend.state()) {
			Backend.state().row("teachers", Integer.parseInt(i.getStringExtra("teacherId"))).put("name", "张老师");
		}
		MainActivity.splashFlag = false; // a new process
		MainActivity m = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		// With splashFlag cleared, the first start opens FirstAdvActivity and nothing more, as the
		// null after it shows.
		assertEquals(FirstAdvActivity.class.getName(), started(m));
		assertNull(started(m));
		// The name arrives with an asynchronous reply, so the test waits for the field to fill
		// before comparing.
		waitFor(() -> text(m, R.id.user_name).length() > 0);
		assertEquals("张老师", text(m, R.id.user_name));
		assertEquals("6%", text(m, R.id.u_zlwc_count)); // 1 of the 17 items the replacement counts
		// The bar holds the same whole percent as the label: 1/17 is about 5.9 percent, and both
		// show 6.
		assertEquals(6, ((ProgressBar) m.findViewById(R.id.pb_integrity)).getProgress());

		MainActivity.splashFlag = false; // the next process
		assertEquals(SplashActivity.class.getName(),
				started(Robolectric.buildActivity(MainActivity.class, i).setup().get()));
		// With no reset in between, a further start in the same process opens neither page.
		assertNull(started(Robolectric.buildActivity(MainActivity.class, i).setup().get()));
	}

	@Test
	public void splashAndFirstRunPagesCloseThemselves() {
		SplashActivity s = start(SplashActivity.class);
		// Two seconds of looper time are enough for the splash to finish itself.
		shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(s.isFinishing());
		FirstAdvActivity f = start(FirstAdvActivity.class);
		// The pager is moved to index 2 and laid out by idling, then its last child view is
		// clicked, and that click must finish the screen.
		ViewPager pager = (ViewPager) ((ViewGroup) f.findViewById(android.R.id.content)).getChildAt(0);
		pager.setCurrentItem(2, false);
		shadowOf(f.getMainLooper()).idle();
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(f.isFinishing());
	}

	@Test
	public void aTabThatNeedsATeacherOpensLoginWithoutOne() {
		MainActivity m = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		tab(m, R.id.main_tab_sy);
		// The home tab opens without a teacher, while the timetable tab starts LoginActivity and
		// never inflates its grid.
		assertNull(started(m));
		tab(m, R.id.main_tab_kb);
		assertEquals(LoginActivity.class.getName(), started(m));
		assertNull(m.findViewById(R.id.grid_keshi));
	}

	@Test
	public void timetableSavesThePickedSubjectInAFreeCellAndDeletesAUsedOne() {
		Intent i = fresh();
		String teacherId = i.getStringExtra("teacherId");
		// Cells are keyed by the current week's day at midnight; get(0) is the Monday and get(2)
		// the Wednesday that the cell checks below use.
		String monday = DateUtil.dateToString(DateUtil.getCurrentWeekDate().get(0), "yyyy-MM-dd") + " 00:00:00";
		String wednesday = DateUtil.dateToString(DateUtil.getCurrentWeekDate().get(2), "yyyy-MM-dd") + " 00:00:00";
		// A Wednesday lesson in slot a1 is stored in the kb table before the tab opens.
		add("kb", "teacherId", Integer.parseInt(teacherId), "subjectName", "英语", "classDate", wednesday, "classTime", "a1");
		MainActivity m = main(i);
		tab(m, R.id.main_tab_kb);
		GridView grid = (GridView) m.findViewById(R.id.grid_keshi);
		// The 42 children are six rows of seven: a1 starts at position 7 and a2 at 14, so 7 + 2 is
		// Wednesday of a1 and 14 is Monday of a2.
		waitFor(() -> grid.getChildCount() == 42);
		assertEquals("英语", cell(grid, 7 + 2)); // row a1 (8 ~ 10点), Wednesday

		// Clicking a free cell starts an activity for a result, and the test builds
		// AllSubjectActivity from that same intent.
		grid.performItemClick(grid.getChildAt(14), 14, 14); // row a2, Monday
		Intent pick = shadowOf(m).getNextStartedActivityForResult().intent;
		Activity s = Robolectric.buildActivity(AllSubjectActivity.class, pick).setup().get();
		ListView list = (ListView) s.findViewById(R.id.subject_list);
		// The list child at index 1 is picked, so the list must have more than one child.
		waitFor(() -> list.getChildCount() > 1);
		list.getChildAt(1).findViewById(R.id.item_subject_name).performClick();
		String subject = shadowOf(s).getResultIntent().getStringExtra("value");
		// The result is handed back to MainActivity by hand, because Robolectric does not deliver
		// results between activities.
		shadowOf(m).receiveResult(pick, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(subject, cell(grid, 14));
		// The saved row is looked up by teacher, Monday's midnight date and slot a2.
		assertEquals(subject, row("kb", "teacherId", teacherId, "classDate", monday, "classTime", "a2").get("subjectName"));

		grid.performItemClick(grid.getChildAt(14), 14, 14);
		// Clicking a used cell shows a dialog, and its first item deletes the lesson.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", cell(grid, 14));
		assertNull(row("kb", "teacherId", teacherId, "classDate", monday, "classTime", "a2"));
	}

	@Test
	public void aRecreatedMainAndARebuiltTimetableShowTheirViewsOnce() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, fresh()).setup();
		// Pops each queued start until none is left, so only the recreated activity is checked.
		while (started(c.get()) != null) {
			// FirstAdvActivity or SplashActivity
		}
		MainActivity m = c.recreate().get();
		// After recreate, the fragment container must hold one view, not one for each creation.
		assertEquals(1, ((ViewGroup) m.findViewById(R.id.fragment_container)).getChildCount());
		tab(m, R.id.main_tab_kb);
		Fragment kb = m.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// Detaching and reattaching rebuilds the timetable fragment's view; idling the main looper
		// runs each commit.
		m.getSupportFragmentManager().beginTransaction().detach(kb).commit();
		shadowOf(Looper.getMainLooper()).idle();
		m.getSupportFragmentManager().beginTransaction().attach(kb).commit();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) m.findViewById(R.id.grid_keshi);
		waitFor(() -> grid.getAdapter() != null);
		// The rebuilt adapter must have 42 items, the same as a first build and not twice as many.
		assertEquals(42, grid.getAdapter().getCount());
	}

	@Test
	public void requestsSentAtOnceAreAllAnswered() throws Exception {
		// 200 copies of the same version check run on 8 threads, so many requests overlap on the
		// shared Http instance, and every one must return a non-null string.
		List<Callable<String>> calls = Collections.nCopies(200, () -> Http.getInstance().GetString(Api.checkVersion(), null));
		ExecutorService pool = Executors.newFixedThreadPool(8);
		// invokeAll waits for all calls to end, and get rethrows any exception a call threw, which
		// fails the test.
		for (Future<String> f : pool.invokeAll(calls)) {
			assertNotNull(f.get());
		}
		pool.shutdown();
	}

	private static String cell(GridView grid, int pos) {
		// Text of the keshi_duration view in the grid child at pos; it is empty for a free cell.
		return ((TextView) grid.getChildAt(pos).findViewById(R.id.keshi_duration)).getText().toString();
	}

	@Test
	public void meTabOpensProfileAndAboutTellsTheVersionAndLogsOut() {
		// The seeded teacher's extras are given by hand instead of through a login.
		MainActivity m = main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("teacherId", "101").putExtra("userId", "1").putExtra("account", "13800000001"));
		tab(m, R.id.main_tab_w);
		assertEquals("101", open(m, R.id.wo_grzl, HomePageSeting.class).getIntent().getStringExtra("teacherId"));
		// click returns the toast text; the version check reports that there is nothing newer.
		assertEquals("已是最新版本！", click(m, R.id.view_mine_checkUpdateContanier));
		assertTrue(open(m, R.id.view_mine_aboutUsContainer, AboutUsActivity.class).getWindow().getDecorView().isShown());

		// A value is put into the user preferences first, so the test can see logout clear them.
		m.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("userId", "1").commit();
		m.findViewById(R.id.login_out).performClick();
		assertTrue(m.getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
		// Logout starts MainActivity again without extras, and its Me tab then sends the user to
		// login.
		MainActivity out = main(shadowOf(m).getNextStartedActivity());
		assertNull(out.getIntent().getExtras());
		tab(out, R.id.main_tab_w);
		assertEquals(LoginActivity.class.getName(), started(out));
	}
}
