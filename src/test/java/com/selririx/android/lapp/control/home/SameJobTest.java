/*
 * Opens SameFragment in MainFragmentActivity by its class name and waits for its list adapter. It
 * finds teacher 101's row, checks the name the list shows, taps the row and builds
 * TeacherHomeActivity from the started intent. That page must then load the teacher's own name
 * into the name view's hint.
 */
package com.selririx.android.lapp.control.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.old.activity.TeacherHomeActivity;
import com.selririx.old.entity.TeacherRecommendEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The featured teachers, a screen that nothing opens, opened by its class name; a row opens the teacher. */
@RunWith(RobolectricTestRunner.class)
public class SameJobTest {

	@Test
	public void featuredTeachersListAndATeacherOpensTheTeacherHome() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainFragmentActivity.class);
		i.putExtra("fragment_classname", SameFragment.class.getName());
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class, i).setup().get();
		ListView list = (ListView) a.findViewById(R.id.same_list);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		int pos = 0;
		// Scans rows in adapter order until the entity with teacherId 101; the test expects that
		// teacher in the list.
		while (((TeacherRecommendEntity) list.getAdapter().getItem(pos)).getTeacherId() != 101) {
			pos++;
		}
		assertEquals("王老师", ((TeacherRecommendEntity) list.getAdapter().getItem(pos)).getName());

		shadowOf(list).performItemClick(pos);
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(TeacherHomeActivity.class.getName(), home.getComponent().getClassName());
		// The teacher id travels as a string extra.
		assertEquals("101", home.getExtras().getString("teacherId"));
		TeacherHomeActivity t = Robolectric.buildActivity(TeacherHomeActivity.class, home).setup().get();
		// The home page's name comes from its own load, not from the list row's display name, so
		// the two differ.
		TestSupport.waitFor(() -> "王丽".equals(String.valueOf(((TextView) t.findViewById(R.id.home_teacher_name)).getHint())));
	}
}
