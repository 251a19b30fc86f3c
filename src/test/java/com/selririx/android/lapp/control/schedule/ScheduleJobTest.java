/*
 * Drives the schedule tab of MainActivity with Robolectric after logging in the known account.
 * Touches on the WeekView start the create form, or a context menu when the cell holds a course.
 * The tests open those pages themselves, send their results back with callOnActivityResult, and
 * read the fragment's events through onMonthChange. The helpers share main and week, which openTab
 * replaces, and dataKey, the per-user ShareUtils key of the stored schedule, so a reopened tab
 * shows what was saved. Stored events keep their hours shifted by -6, and the helpers convert to
 * and from real hours.
 */
package com.selririx.android.lapp.control.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.ContextMenuActivity;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.android.lib.weekview.WeekView;
import com.selririx.android.lib.weekview.WeekViewEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The schedule tab: courses shown per week and month, created, edited and deleted as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {
	private MainActivity main;
	private WeekView week;
	private String dataKey;

	@Before
	public void login() {
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		SelririxApplication app = SelririxApplication.getInstance();
		// The schedule is stored per user, so the key ends in the user's id.
		dataKey = "l_schedule_data_key_" + app.getCurrentUser().getId();
		TestSupport.waitFor(() -> ShareUtils.getString(app, "l_system_course") != null);
		openTab();
	}

	/** A fresh MainActivity's schedule tab, which reads the stored schedule. */
	private void openTab() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_ll_id_schedule).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.kb_weekview) != null
				&& main.findViewById(R.id.kb_weekview).getHeight() > 0);
		week = (WeekView) main.findViewById(R.id.kb_weekview);
	}

	private ScheduleFragment schedule() {
		return (ScheduleFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_fl_id_container);
	}

	/** Touches the WeekView's cell of the shown week's day (0 = Monday) at the hour (06..23). */
	private void touch(int day, int hour, boolean longPress) {
		// Assumes a 44dp hour column and a 40dp header, seven day columns and eighteen hour rows
		// from 6, and aims at the cell's centre. For example, density 1, width 744 and height 940
		// give x = 44 + 3.5·100 = 394 for day 3, and y = 40 + 2.5·50 = 165 for hour 8.
		float d = week.getResources().getDisplayMetrics().density;
		float x = 44 * d + (day + 0.5f) * (week.getWidth() - 44 * d) / 7;
		float y = 40 * d + (hour - 6 + 0.5f) * (week.getHeight() - 40 * d) / 18;
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// For a long press the finger stays down until the app has started a page for a result,
		// and only then lifts.
		if (longPress) {
			TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		}
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The page started last for a result (the list is the app's, whichever activity asks). */
	private IntentForResult started() {
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the row or view showing text, after the activity's lists are laid out. */
	private static void click(Activity a, String text) {
		TestSupport.waitFor(() -> withText(a.getWindow().getDecorView(), text) != null);
		View v = withText(a.getWindow().getDecorView(), text);
		// Climbs from the matched text to the nearest ancestor with a click listener, such as a
		// row around its label. If none has one, the root is clicked.
		while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Sends an activity's result back to the activity that started it. */
	private static void back(Activity from, Activity to, IntentForResult request) {
		// The page must have finished before its result is passed back.
		assertTrue(from.isFinishing());
		shadowOf(to).callOnActivityResult(request.requestCode, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
	}

	/** Touches the hour bar at its right end (the right thumb is the nearer) and drags to the tick. */
	private static void dragRight(View bar, int toTick) {
		// r is the 12dp thumb inset, and the ticks split w − 2r into 18 steps, one per hour from
		// 6. Starting at w − r grabs the right thumb. For example, w 400 and density 1 put tick 6
		// at 12 + 6·376/18 ≈ 137.3.
		float w = bar.getWidth(), r = 12 * bar.getResources().getDisplayMetrics().density;
		float x = r + toTick * (w - 2 * r) / 18;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - r, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/** Hands the tab a course as the create form returns it (hours stored shifted by -6). */
	private void add(int y, int m, int d, int from, int to, String name, boolean aMonth) {
		Calendar s = Calendar.getInstance();
		// Months are 1-based here but 0-based in Calendar, and hours are stored 6 less: 8–10
		// becomes 2–4. Seconds are zeroed, but milliseconds are left as they were when the
		// Calendar was created.
		s.set(y, m - 1, d, from - 6, 0, 0);
		Calendar e = (Calendar) s.clone();
		e.set(Calendar.HOUR_OF_DAY, to - 6);
		// Request code 10 and the extras the create form returns; aMonth goes in as useAMonth.
		schedule().onActivityResult(10, Activity.RESULT_OK, new Intent()
				.putExtra("aNewWeekViewEvent", new WeekViewEvent(0, name, s, e)).putExtra("useAMonth", aMonth));
	}

	private void add(Intent slot, int from, int to, String name) {
		add(slot.getIntExtra("Schedule_Year", 0), slot.getIntExtra("Schedule_Month", 0),
				slot.getIntExtra("Schedule_Day", 0), from, to, name, false);
	}

	/** The day's courses as WeekView gets them for its month, "name from-to" in real hours. */
	private String day(int y, int m, int d) {
		List<String> out = new ArrayList<String>();
		// Sorting is by text, so "数学 13-16" comes before "数学 8-10".
		for (WeekViewEvent e : schedule().onMonthChange(y, m)) {
			if (e.getStartTime().get(Calendar.DAY_OF_MONTH) == d) {
				out.add(e.getName() + " " + (e.getStartTime().get(Calendar.HOUR_OF_DAY) + 6) + "-"
						+ (e.getEndTime().get(Calendar.HOUR_OF_DAY) + 6));
			}
		}
		Collections.sort(out);
		return out.toString();
	}

	private String startedPage() {
		Intent i = started().intent;
		// Fragment pages are named by the fragment_classname extra, and other pages by their
		// component.
		return i.hasExtra("fragment_classname") ? i.getStringExtra("fragment_classname")
				: i.getComponent().getClassName();
	}

	@Test
	public void storedCoursesShowInTheirWeekAndMonthJanuaryToo() {
		// An empty Monday 8 slot starts the create form, whose intent supplies the date for the
		// course added there.
		touch(0, 8, false);
		add(started().intent, 8, 10, "数学");
		add(2040, 12, 20, 8, 10, "数学", true);
		// The reopened tab reads the stored schedule, so Monday 9 now holds the course and opens
		// its menu.
		openTab();
		touch(0, 9, false);
		assertEquals(ContextMenuActivity.class.getName(), startedPage());

		// A leftward swipe of 240 px moves to another week where Monday 9 is empty, and to_today
		// comes back.
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 200, 0));
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 200, 0));
		week.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 200, 0));
		touch(0, 9, false);
		assertEquals(CreateScheduleFragment.class.getName(), startedPage());
		main.findViewById(R.id.to_today).performClick();
		touch(0, 9, false);
		assertEquals(ContextMenuActivity.class.getName(), startedPage());

		// WeekView asks for the months around a January week with 1-based months.
		List<WeekViewEvent> january = schedule().onMonthChange(2041, 1);
		assertEquals(18, january.size());
		assertEquals(12, schedule().onMonthChange(2040, 12).size());
		assertEquals(Color.parseColor("#4FC3F7"), january.get(0).getColor());
	}

	@Test
	public void createACourseInAnEmptySlot() {
		// Thursday 8 is empty, and the form's default end hour is 10.
		touch(3, 8, false);
		IntentForResult create = started();
		assertEquals(CreateScheduleFragment.class.getName(), create.intent.getStringExtra("fragment_classname"));
		MainFragmentActivity form = open(MainFragmentActivity.class, create.intent);
		assertEquals("10", ((TextView) form.findViewById(R.id.end_hour)).getText().toString());
		// Tick 6 is 12:00.
		dragRight(form.findViewById(R.id.time_rangebar), 12 - 6);
		assertEquals("12", ((TextView) form.findViewById(R.id.end_hour)).getText().toString());

		form.findViewById(R.id.choose_course).performClick();
		IntentForResult pick = started();
		MainFragmentActivity courses = open(MainFragmentActivity.class, pick.intent);
		// The course goes back to the form, and the form's result goes back to main.
		click(courses, "数学");
		back(courses, form, pick);
		assertEquals("数学", ((TextView) form.findViewById(R.id.subject_name)).getText().toString());
		form.findViewById(R.id.kb_submit).performClick();
		back(form, main, create);

		assertTrue(ShareUtils.getString(main, dataKey).contains("数学"));
		// Thursday 11 now lies inside 8–12, so the touch opens the menu.
		touch(3, 11, false);
		Intent menu = started().intent;
		assertEquals(ContextMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(menu.getStringExtra("title").startsWith("数学（"));
	}

	@Test
	public void editThenDeleteACourseThroughItsMenu() {
		touch(3, 8, false);
		add(started().intent, 8, 10, "数学");
		touch(3, 9, false);
		IntentForResult menuRequest = started();
		ContextMenuActivity menu = open(ContextMenuActivity.class, menuRequest.intent);
		click(menu, "编辑课程");
		back(menu, main, menuRequest);

		IntentForResult edit = started();
		assertEquals("数学", edit.intent.getStringExtra("Schedule_Name"));
		MainFragmentActivity form = open(MainFragmentActivity.class, edit.intent);
		assertEquals("10", ((TextView) form.findViewById(R.id.end_hour)).getText().toString());
		// Tick 7 moves the end to 13.
		dragRight(form.findViewById(R.id.time_rangebar), 13 - 6);
		form.findViewById(R.id.kb_submit).performClick();
		back(form, main, edit);
		Intent slot = edit.intent;
		int y = slot.getIntExtra("Schedule_Year", 0), m = slot.getIntExtra("Schedule_Month", 0);
		int d = slot.getIntExtra("Schedule_Day", 0);
		assertEquals("[数学 8-13]", day(y, m, d));

		// A long press inside the course opens the menu as well.
		touch(3, 12, true);
		menuRequest = started();
		menu = open(ContextMenuActivity.class, menuRequest.intent);
		click(menu, "删除课程");
		back(menu, main, menuRequest);
		assertEquals("[]", day(y, m, d));
		assertFalse(ShareUtils.getString(main, dataKey).contains("数学"));
	}

	@Test
	public void overlappingHoursMergeForOneSubjectAndAreCutFromOthers() {
		add(2041, 3, 13, 8, 12, "数学", false);
		add(2041, 3, 14, 8, 12, "数学", false);
		// A different subject cuts the older course: physics 10–14 trims the 13th's maths to 8–10,
		// while the 14th keeps 8–12.
		add(2041, 3, 13, 10, 14, "物理", false);
		assertEquals("[数学 8-10, 物理 10-14]", day(2041, 3, 13));
		// Maths 13–16 in turn cuts physics to 10–13.
		add(2041, 3, 13, 13, 16, "数学", false);
		assertEquals("[数学 13-16, 数学 8-10, 物理 10-13]", day(2041, 3, 13));
		// Maths 10–13 joins 8–10 and 13–16 into one 8–16 course and replaces physics.
		add(2041, 3, 13, 10, 13, "数学", false);
		assertEquals("[数学 8-16]", day(2041, 3, 13));
		assertEquals("[数学 8-12]", day(2041, 3, 14));
	}
}
