/*
 * Opens the subject picker, BaseCourseFragmeng hosted in MainFragmentActivity, after a real login.
 * The @Before step waits until login has stored the system course list in ShareUtils under
 * l_system_course, which the picker reads. A subject typed on the own tab becomes the picker's
 * result. It is kept per user under l_user_course_ plus the user id, so the next picker lists it.
 * One test clears the system list to see that case.
 */
package com.selririx.android.lapp.control.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lib.utils.ShareUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The subject picker that the create form opens: own subjects, and no system subjects stored yet. */
@RunWith(RobolectricTestRunner.class)
public class CoursePickerJobTest {
	private SelririxApplication app;

	@Before
	public void login() {
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		app = SelririxApplication.getInstance();
		// The system course list is stored asynchronously after login, so each test waits for it.
		TestSupport.waitFor(() -> ShareUtils.getString(app, "l_system_course") != null);
	}

	private MainFragmentActivity openPicker() {
		return Robolectric.buildActivity(MainFragmentActivity.class, new Intent(app, MainFragmentActivity.class)
				.putExtra("fragment_classname", BaseCourseFragmeng.class.getName())).setup().get();
	}

	@Test
	public void anOwnSubjectIsKeptAndPickedAgain() {
		MainFragmentActivity picker = openPicker();
		picker.findViewById(R.id.course_tab_self).performClick();
		// The own tab hides the system subject list.
		assertFalse(picker.findViewById(R.id.subject_list).isShown());
		picker.findViewById(R.id.self_km_btn).performClick();
		// An empty name only shows a toast and keeps the picker open.
		assertEquals(app.getString(R.string.kb_self_c_name), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		((EditText) picker.findViewById(R.id.self_km_txt)).setText("书法");
		picker.findViewById(R.id.self_km_btn).performClick();
		assertEquals("书法", shadowOf(picker).getResultIntent().getStringExtra("value"));

		// A second picker reads the stored own subjects, so the new subject appears as its single
		// row.
		MainFragmentActivity again = openPicker();
		ListView own = (ListView) again.findViewById(R.id.subject_self_list);
		again.findViewById(R.id.course_tab_self).performClick();
		TestSupport.waitFor(() -> own.getChildCount() == 1);
		shadowOf(own).performItemClick(0);
		assertTrue(again.isFinishing());
		assertEquals("书法", shadowOf(again).getResultIntent().getStringExtra("value"));
		String key = "l_user_course_" + app.getCurrentUser().getId();
		assertEquals("[\"书法\"]", ShareUtils.getString(app, key));
		// The stored own subject also gets its color from the application.
		assertEquals(app.getResources().getColor(R.color.magenta), app.getSubjectColor("书法"));
	}

	@Test
	public void noStoredSystemSubjectsShowAnEmptyList() {
		// With nothing stored, the system list's adapter exists and is empty.
		ShareUtils.clear(app, "l_system_course");
		MainFragmentActivity picker = openPicker();
		assertEquals(0, ((ListView) picker.findViewById(R.id.subject_list)).getAdapter().getCount());
	}
}
