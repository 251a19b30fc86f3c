/*
 * Covers subjects and available hours. It adds single and small-class subjects, deletes one by
 * long press, sets next week's hours and checks them on the public hours grid. It also checks how
 * the subject list uses its cache when a refresh fails or when the screen opens offline, and how
 * KeshiAdapter colours past and future days. The screens are reached from HomeEditPageActivity as
 * a user would reach them. Saved rows are checked through Steps.row with this test's new teacher
 * id.
 */
package com.selririx.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.adapter.KeshiAdapter;
import com.selririx.old.http.Api;
import com.selririx.server.Backend;
import com.selririx.util.DateUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/** Subjects and hours: what each screen saves to the replacement and shows from it. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsJobTest {

	private final String teacherId = freshTeacherId();

	/** Picks the first subject of AllSubjectActivity opened from a tap on the subject field. */
	private static String pickSubject(Activity from) {
		AllSubjectActivity s = open(from, R.id.subject_name, AllSubjectActivity.class);
		ListView list = (ListView) s.findViewById(R.id.subject_list);
		waitFor(() -> list.getChildCount() > 0);
		list.getChildAt(0).findViewById(R.id.item_subject_name).performClick();
		giveBack(from, s);
		return text(from, R.id.subject_name);
	}

	@Test
	public void subjectsAreAddedFromTheListsAndDeletedByALongPress() {
		for (String type : new String[] { "1", "2" }) { // small classes need both certifications passed
			add("auths", "teacherId", Integer.parseInt(teacherId), "authType", type, "authReturnCode", "1");
		}
		SubjectConfigActivity c = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_kmsz,
				SubjectConfigActivity.class);
		ListView list = (ListView) c.findViewById(R.id.subject_list);
		// A non-null adapter marks the end of the first load, so later list counts start from it.
		waitFor(() -> list.getAdapter() != null);

		SubjectSingleAddActivity single = open(c, R.id.btn_new_subject_single, SubjectSingleAddActivity.class);
		String subject = pickSubject(single);
		type(single, R.id.subject_money, "120");
		single.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(single::isFinishing);
		giveBack(c, single);

		SubjectClassAddActivity group = open(c, R.id.btn_new_subject_class, SubjectClassAddActivity.class);
		pickSubject(group);
		group.findViewById(R.id.subject_classDate).performClick();
		pickDate(2030, 5, 4);
		type(group, R.id.subject_personNo, "6");
		type(group, R.id.subject_money, "80");
		group.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(group::isFinishing);
		giveBack(c, group);

		// Both results have been handed back; the small class is listed first, so index 1 is the
		// single subject, whose type "1" row is the one expected to go when it is deleted.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("小班", ((TextView) list.getChildAt(0).findViewById(R.id.subject_type)).getText());
		Map<String, Object> saved = row("teacherSubjects", "teacherId", teacherId, "type", "1");
		assertEquals(subject, saved.get("subjectName"));
		assertEquals("120", saved.get("money"));
		// Picking 2030, 5, 4 is stored as "2030-05-04 00:00:00".
		assertEquals("2030-05-04 00:00:00", row("teacherSubjects", "teacherId", teacherId, "type", "2").get("classDate"));

		list.getChildAt(1).findViewById(R.id.subject_container).performLongClick();
		// Item 0 of the long-press dialog deletes the subject; success is signalled only by the
		// toast, hence the wait.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertNull(Backend.state().row("teacherSubjects", (Integer) saved.get("id")));
	}

	@Test
	public void hoursSetForNextWeekAreSavedAndShownOnThePublicPage() {
		KeshiEditGridActivity e = open(start(HomeEditPageActivity.class, "teacherId", teacherId), R.id.ur_ksksj,
				KeshiEditGridActivity.class);
		// The editor is switched to next week before any cell is chosen.
		e.findViewById(R.id.next_zhou).performClick();
		GridView grid = (GridView) e.findViewById(R.id.grid_keshi);
		// 21 cells are seven days by three periods, so index 7 is the first cell of the second
		// row.
		waitFor(() -> grid.getChildCount() == 21);
		grid.performItemClick(grid.getChildAt(7), 7, 7); // 下 (afternoon), Monday
		e.saveKeshi(null);
		// The toast is checked right after saveKeshi returns, so it is shown at once and not after
		// a later callback.
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The expected date is entry 0 of the week containing a day seven days from now. If today
		// is Wednesday the 10th, that day is the 17th and entry 0 is Monday the 15th. The L makes
		// the product long.
		String monday = DateUtil.dateToString(DateUtil.getWeekDate(new Date(System.currentTimeMillis()
				+ 7 * 24 * 3600 * 1000L)).get(0), "yyyy-MM-dd");
		Map<String, Object> slot = row("keshi", "teacherId", teacherId);
		assertEquals("pm", slot.get("classDuration"));
		// Only the first 10 characters are compared, so any time part after the date is ignored.
		assertEquals(monday, ((String) slot.get("classDate")).substring(0, 10));

		TeacherHomeActivity home = start(TeacherHomeActivity.class, "teacherId", teacherId);
		KeshiGridActivity k = open(home, R.id.container_keshi_list_more, KeshiGridActivity.class);
		k.findViewById(R.id.next_zhou).performClick();
		GridView shown = (GridView) k.findViewById(R.id.grid_keshi);
		waitFor(() -> shown.getChildCount() == 21);
		// On the public grid, a cell saved as available shows white text.
		assertEquals(k.getResources().getColor(R.color.white),
				((TextView) shown.getChildAt(7).findViewById(R.id.keshi_duration)).getCurrentTextColor());
	}

	/** The subject list of AllSubjectActivity opened with refreshSubject, once shown. */
	private static ListView subjects(boolean refresh) {
		// With refreshSubject true the screen loads the subjects from the server; with false it
		// shows only what it has cached.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AllSubjectActivity.class).putExtra("refreshSubject", refresh);
		ListView list = (ListView) Robolectric.buildActivity(AllSubjectActivity.class, i).setup().get()
				.findViewById(R.id.subject_list);
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void theCachedSubjectsOutliveAFailedRefresh() {
		// Nothing has loaded subjects yet in this test, so the cache starts empty.
		assertEquals(0, subjects(false).getAdapter().getCount()); // nothing cached yet
		int count = subjects(true).getAdapter().getCount();
		String host = Api.HOST;
		// The extra "down/" path makes the refresh fail. finally restores the static host so that
		// later tests are not affected.
		Api.HOST = host + "down/";
		try {
			// A failed refresh shows nothing from the server.
			assertEquals(0, subjects(true).getAdapter().getCount());
		} finally {
			Api.HOST = host;
		}
		// A later cached open still shows the count from the successful refresh, so the failure
		// did not clear the cache.
		assertEquals(count, subjects(false).getAdapter().getCount());
	}

	@Test
	public void aSubjectAddedAfterAnOfflineOpenIsListed() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// The network is removed only while SubjectConfigActivity is created and restored before
		// the add. The final count of 1 shows that the list reloads when the add returns, even
		// though its first load ran offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		SubjectConfigActivity c = start(SubjectConfigActivity.class, "teacherId", teacherId);
		shadowOf(cm).setActiveNetworkInfo(net);
		SubjectSingleAddActivity single = open(c, R.id.btn_new_subject_single, SubjectSingleAddActivity.class);
		pickSubject(single);
		type(single, R.id.subject_money, "120");
		single.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(single::isFinishing);
		giveBack(c, single);
		assertEquals(1, ((ListView) c.findViewById(R.id.subject_list)).getAdapter().getCount());
	}

	@Test
	public void theHoursGridGreysOnlyDaysBeforeToday() {
		// later is the 1st of the month two months ahead and earlier is the 28th of a month a year
		// back; day 28 exists in every month.
		Calendar later = Calendar.getInstance();
		later.add(Calendar.MONTH, 2);
		later.set(Calendar.DAY_OF_MONTH, 1);
		Calendar earlier = Calendar.getInstance();
		earlier.add(Calendar.YEAR, -1);
		earlier.set(Calendar.DAY_OF_MONTH, 28);
		Context app = RuntimeEnvironment.getApplication();
		ArrayList<String> cells = new ArrayList<String>(Arrays.asList("上", "上"));
		// The dates pair with the cells by position: cell 0 is the future day and cell 1 the past
		// day; no hours are set.
		KeshiAdapter a = new KeshiAdapter(cells, app, new JSONArray(), Arrays.asList(later.getTime(), earlier.getTime()));
		assertEquals(app.getResources().getColor(R.color.high_black),
				((TextView) a.getView(0, null, null).findViewById(R.id.keshi_duration)).getCurrentTextColor());
		assertEquals(app.getResources().getColor(R.color.middle_grey),
				((TextView) a.getView(1, null, null).findViewById(R.id.keshi_duration)).getCurrentTextColor());
		// The two-argument constructor still shows each cell's label.
		assertEquals("上", ((TextView) new KeshiAdapter(cells, app).getView(0, null, null)
				.findViewById(R.id.keshi_duration)).getText().toString());
	}
}
