/*
 * Job tests for the subject and available-hours screens. They walk from the edit page through the
 * subject list, the one-to-one and small-class add screens, the system-subject picker and the
 * keshi grids. Then they check the lists, the toasts and the rows that reached the backend
 * replacement. Requests answer asynchronously, so each step that depends on a response waits with
 * waitFor before acting. The grids are read as 21 cells in three rows of seven days. A cell counts
 * as marked when its text is white; for example, a Monday mark in the first row is cell 0.
 */
package com.selririx.old.activity;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.old.activity.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lib.rangebar.RangeBar;
import com.selririx.android.lib.utils.ShareUtils;
import com.selririx.old.adapter.KeshiAdapter;
import com.selririx.old.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Subjects (one-to-one, small class, its rules) and available hours, as the teacher sets them up. */
@RunWith(RobolectricTestRunner.class)
public class SubjectJobTest {
	/** Today's column: the grid's weeks run Monday to Sunday. */
	private final int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;

	/**
	 * Certification types 1 and 2 are set to passed first, because without them the small-class
	 * button only shows a reminder, as the next test shows. One subject of each kind is added
	 * through its own screen, and each giveBack makes the list grow by one. The first row is then
	 * deleted by long press.
	 */
	@Test
	public void addBothKindsListThemAndDeleteOne() {
		String teacherId = freshTeacher();
		auth(teacherId, "1", "1", "");
		auth(teacherId, "2", "1", "");
		SubjectConfigActivity config = open(editPage(teacherId), R.id.ur_kmsz, SubjectConfigActivity.class);
		ListView list = (ListView) config.findViewById(R.id.subject_list);
		// Waiting for the adapter makes sure the first load has finished before subjects are
		// added, so the later child counts are not thrown off by it.
		waitFor(() -> list.getAdapter() != null);

		SubjectSingleAddActivity single = open(config, R.id.btn_new_subject_single, SubjectSingleAddActivity.class);
		// pick returns the system subject name now shown in the field, so the assertions below do
		// not depend on which subject the picker lists first.
		String one = pick(single, open(single, R.id.subject_name, AllSubjectActivity.class));
		((EditText) single.findViewById(R.id.subject_money)).setText("150");
		pickToday(single, R.id.select_sub_date);
		((RangeBar) single.findViewById(R.id.add_single_sub_time_rangebar)).setThumbIndices(2, 4);
		// Saving posts to the backend, and the screen only finishes after the answer; hence the
		// wait before its result is handed back.
		single.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(single::isFinishing);
		giveBack(config, single);
		// The list refreshes on the result. One child confirms that the new subject came back from
		// the backend.
		waitFor(() -> list.getChildCount() == 1);

		SubjectClassAddActivity cls = open(config, R.id.btn_new_subject_class, SubjectClassAddActivity.class);
		String two = pick(cls, open(cls, R.id.subject_name, AllSubjectActivity.class));
		pickToday(cls, R.id.subject_classDate);
		((EditText) cls.findViewById(R.id.subject_personNo)).setText("6");
		((RangeBar) cls.findViewById(R.id.add_class_sub_time_rangebar)).setThumbIndices(2, 5);
		((EditText) cls.findViewById(R.id.subject_money)).setText("80");
		((TextView) cls.findViewById(R.id.subject_address)).setText("文化路12号");
		cls.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(cls::isFinishing);
		giveBack(config, cls);
		waitFor(() -> list.getChildCount() == 2);
		// Each row shows the name followed by the type label, and rows appear in the order the
		// subjects were added.
		assertEquals(one + "1对1", row(list, 0));
		assertEquals(two + "小班", row(list, 1));
		// Rows come oldest first, so index 0 is the one-to-one subject. Its thumbs at 2 and 4 are
		// expected to be stored as "8-10", and index 1 holds the small class's address.
		assertEquals("8-10", rows("teacherSubjects", teacherId).get(0).get("classTime"));
		assertEquals("文化路12号", rows("teacherSubjects", teacherId).get(1).get("address"));

		// A long press opens an option dialog, and its first item deletes that subject. Only the
		// small class is then left, both on screen and in the backend.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(two + "小班", row(list, 0));
		assertEquals("删除成功", toast());
		assertEquals(1, rows("teacherSubjects", teacherId).size());
	}

	/**
	 * Without certification, the small-class button shows a reminder dialog and starts nothing.
	 * Once both certifications pass and three small classes are put straight into the backend, the
	 * same button only shows the limit toast.
	 */
	@Test
	public void smallClassNeedsCertificationAndStopsAtTheLimit() {
		String teacherId = freshTeacher();
		SubjectConfigActivity config = config(teacherId, 0);
		config.findViewById(R.id.btn_new_subject_class).performClick();
		assertEquals("设置小班课程提醒", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// assertNull proves that no add screen was launched, since getNextStartedActivity is null
		// when nothing started.
		assertNull(shadowOf(config).getNextStartedActivity());

		auth(teacherId, "1", "1", "");
		auth(teacherId, "2", "1", "");
		// The rows go in directly, so the limit is reached without walking the add screen three
		// times; config then waits until all three are listed.
		for (int i = 0; i < 3; i++) {
			add("teacherSubjects", teacherId, "type", "2", "subjectName", "美术", "money", "80", "personNo", "6",
					"classDate", "", "classTime", "", "description", "", "address", "");
		}
		SubjectConfigActivity full = config(teacherId, 3);
		full.findViewById(R.id.btn_new_subject_class).performClick();
		assertEquals("您所开设的小班课程数量已达到上限", toast());
		assertNull(shadowOf(full).getNextStartedActivity());
	}

	/**
	 * Clearing the stored system-course list leaves the picker with a single row instead of
	 * subjects. Tapping that row must fetch them, after which pick works as usual.
	 */
	@Test
	public void withNoStoredSubjectsATapOnTheTipFetchesThem() {
		SubjectConfigActivity config = config(freshTeacher(), 0);
		SubjectSingleAddActivity single = open(config, R.id.btn_new_subject_single, SubjectSingleAddActivity.class);
		// The list is cleared after the add screen opens and before the picker opens, so the
		// picker starts with nothing stored.
		ShareUtils.clear(single, "l_system_course");
		AllSubjectActivity all = open(single, R.id.subject_name, AllSubjectActivity.class);
		ListView list = (ListView) all.findViewById(R.id.subject_list);
		waitFor(() -> list.getChildCount() == 1);
		list.getChildAt(0).performClick();
		pick(single, all);
	}

	/**
	 * Marks the same column in all three rows this week and two cells next week, then saves.
	 * Reopening must show those marks in the edit grid and in the read-only grid reached through
	 * the home preview.
	 */
	@Test
	public void markThisWeekAndNextSaveThenSeeThemAgain() {
		String teacherId = freshTeacher();
		HomeEditPageActivity edit = editPage(teacherId);
		KeshiEditGridActivity k = open(edit, R.id.ur_ksksj, KeshiEditGridActivity.class);
		// today, today + 7 and today + 14 are the same day in rows one, two and three; on a
		// Wednesday these are cells 2, 9 and 16.
		tap(k, today, today + 7, today + 14);
		// next_zhou moves the grid to the following week, where cell 0 and today's third-row cell
		// are marked.
		k.findViewById(R.id.next_zhou).performClick();
		tap(k, 0, today + 14);
		ArrayList<View> save = new ArrayList<View>();
		// The first view carrying that text is taken as the save button.
		k.getWindow().getDecorView().findViewsWithText(save, "保存", View.FIND_VIEWS_WITH_TEXT);
		save.get(0).performClick();
		assertEquals("设置成功", toast());
		assertTrue(k.isFinishing());
		// Five rows: three cells this week and two next week.
		assertEquals(5, rows("keshi", teacherId).size());

		KeshiEditGridActivity again = open(edit, R.id.ur_ksksj, KeshiEditGridActivity.class);
		assertEquals(Arrays.asList(today, today + 7, today + 14), marked(again));
		again.findViewById(R.id.next_zhou).performClick();
		assertEquals(Arrays.asList(0, today + 14), marked(again));

		TeacherHomeActivity home = open(edit, R.id.preview_home_page, TeacherHomeActivity.class);
		// Waiting for the home grid's adapter means the home page has loaded its hours before the
		// full grid is opened from it.
		waitFor(() -> ((GridView) home.findViewById(R.id.listview_keshi)).getAdapter() != null);
		KeshiGridActivity view = open(home, R.id.container_keshi_list_more, KeshiGridActivity.class);
		assertEquals(Arrays.asList(today, today + 7, today + 14), marked(view));
		view.findViewById(R.id.next_zhou).performClick();
		assertEquals(Arrays.asList(0, today + 14), marked(view));
		// Tapping a cell in this grid changes nothing; the marks stay as saved.
		tap(view, 1);
		assertEquals(Arrays.asList(0, today + 14), marked(view));
	}

	/**
	 * Clearing systemDate after start-up has set it builds the grid as if the subject request had
	 * not answered. A slot stored for today must still show.
	 */
	@Test
	public void slotsShowBeforeTheSubjectRequestAnswers() {
		SelririxApplication app = SelririxApplication.getInstance();
		waitFor(() -> app.systemDate != null);
		app.systemDate = null;
		// The slot is today at midnight with duration "pm". The expected mark at today + 7 shows
		// that "pm" lands in the second row of today's column.
		String slot = "[{\"classDate\":\"" + DateUtil.dateToString(new Date(), "yyyy-MM-dd") + " 00:00:00\","
				+ "\"classDuration\":\"pm\"}]";
		Intent i = new Intent(RuntimeEnvironment.getApplication(), KeshiGridActivity.class).putExtra("keshi", slot);
		assertEquals(Arrays.asList(today + 7), marked(Robolectric.buildActivity(KeshiGridActivity.class, i).setup().get()));
	}

	/**
	 * Both add screens are filled completely except for a fee of 80.5. Each must show the
	 * whole-number toast, keep save clickable and stay open.
	 */
	@Test
	public void aFeeThatIsNoWholeNumberIsRefused() {
		SubjectSingleAddActivity single = build(SubjectSingleAddActivity.class, "1");
		pickToday(single, R.id.select_sub_date);
		((RangeBar) single.findViewById(R.id.add_single_sub_time_rangebar)).setThumbIndices(2, 4);
		SubjectClassAddActivity cls = build(SubjectClassAddActivity.class, "1");
		pickToday(cls, R.id.subject_classDate);
		((RangeBar) cls.findViewById(R.id.add_class_sub_time_rangebar)).setThumbIndices(2, 5);
		((EditText) cls.findViewById(R.id.subject_personNo)).setText("6");
		((TextView) cls.findViewById(R.id.subject_address)).setText("文化路12号");
		for (BaseActivity add : Arrays.asList(single, cls)) {
			((TextView) add.findViewById(R.id.subject_name)).setText("数学");
			((EditText) add.findViewById(R.id.subject_money)).setText("80.5");
			View save = add.findViewById(R.id.btn_save_subject_single);
			save.performClick();
			assertTrue(toast().endsWith("课时费请填写整数"));
			// A refused save leaves the button usable, so the teacher can correct the fee and try
			// again.
			assertTrue(save.isClickable());
			assertFalse(add.isFinishing());
		}
	}

	/**
	 * A date is confirmed, then the picker is opened again and cancelled. The saved subject must
	 * still carry today's date at 00:00:00.
	 */
	@Test
	public void aCancelledSecondLookAtTheDateKeepsTheDatePicked() {
		SubjectSingleAddActivity single = build(SubjectSingleAddActivity.class, freshTeacher());
		((TextView) single.findViewById(R.id.subject_name)).setText("数学");
		((EditText) single.findViewById(R.id.subject_money)).setText("150");
		pickToday(single, R.id.select_sub_date);
		single.findViewById(R.id.select_sub_date).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		((RangeBar) single.findViewById(R.id.add_single_sub_time_rangebar)).setThumbIndices(2, 4);
		single.findViewById(R.id.btn_save_subject_single).performClick();
		waitFor(single::isFinishing);
		// The id is read back from the intent, because freshTeacher's value went straight into
		// build.
		String teacherId = single.getIntent().getStringExtra("teacherId");
		assertEquals(DateUtil.dateToString(new Date(), "yyyy-MM-dd") + " 00:00:00",
				rows("teacherSubjects", teacherId).get(0).get("classDate"));
	}

	/**
	 * A KeshiAdapter built from a plain list of one label, with no slots, must still produce a
	 * cell that shows the label. A null convertView makes getView create a new cell.
	 */
	@Test
	public void aGridBuiltWithNoSlotsShowsItsCells() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		View cell = new KeshiAdapter(new ArrayList<String>(Arrays.asList("上")), a).getView(0, null, new GridView(a));
		assertEquals("上", ((TextView) cell.findViewById(R.id.keshi_duration)).getText().toString());
	}

	/**
	 * Builds an add screen directly with a teacherId extra, skipping the edit page and the subject
	 * list.
	 */
	private static <T extends BaseActivity> T build(Class<T> type, String teacherId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("teacherId", teacherId);
		return Robolectric.buildActivity(type, i).setup().get();
	}

	private static SubjectConfigActivity config(String teacherId, int subjects) {
		SubjectConfigActivity c = open(editPage(teacherId), R.id.ur_kmsz, SubjectConfigActivity.class);
		ListView list = (ListView) c.findViewById(R.id.subject_list);
		// Waits until the list holds exactly the expected number of subjects, so a test never acts
		// on a list that is still loading.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == subjects);
		return c;
	}

	/** Opens a date field's picker and confirms the day it offers, today. */
	private static void pickToday(BaseActivity add, int field) {
		TextView date = (TextView) add.findViewById(field);
		// Confirming without changing anything keeps the day the picker opened on; the wait lets
		// the field fill.
		date.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> date.length() > 0);
	}

	/** Taps the first system subject and hands it back; returns its name. */
	private static String pick(BaseActivity add, AllSubjectActivity all) {
		// A name view exists once the subject list has been drawn, and findViewById returns the
		// first one, which is the first subject.
		waitFor(() -> all.findViewById(R.id.name) != null);
		TextView first = (TextView) all.findViewById(R.id.name);
		first.performClick();
		// Tapping a subject must finish the picker at once, before giveBack sends its result to
		// the add screen.
		assertTrue(all.isFinishing());
		giveBack(add, all);
		String name = ((TextView) add.findViewById(R.id.subject_name)).getText().toString();
		assertEquals(first.getText().toString(), name);
		return name;
	}

	private static String row(ListView list, int i) {
		// Joins the row's name and type texts with nothing between them, matching the
		// name-plus-label strings asserted above.
		return ((TextView) list.getChildAt(i).findViewById(R.id.subject_name)).getText().toString()
				+ ((TextView) list.getChildAt(i).findViewById(R.id.subject_type)).getText();
	}

	private static void tap(Activity a, int... cells) {
		GridView grid = (GridView) a.findViewById(R.id.grid_keshi);
		// 21 children means all three rows of seven cells are drawn, so every index up to 20 can
		// be tapped.
		waitFor(() -> grid.getChildCount() == 21);
		for (int c : cells) {
			// The cell index is passed as both position and id.
			grid.performItemClick(grid.getChildAt(c), c, c);
		}
	}

	/** The marked cells (white on green). */
	private static List<Integer> marked(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.grid_keshi);
		waitFor(() -> grid.getChildCount() == 21);
		int white = a.getResources().getColor(R.color.white);
		List<Integer> marked = new ArrayList<Integer>();
		// Indices are collected in ascending order, matching how the expected lists in the
		// assertions are written.
		for (int c = 0; c < 21; c++) {
			if (((TextView) grid.getChildAt(c).findViewById(R.id.keshi_duration)).getCurrentTextColor() == white) {
				marked.add(c);
			}
		}
		return marked;
	}
}
