/*
 * Drives a student profile screen end to end. A new teacher gets one order, and the test opens the
 * ongoing-orders list on the order tab. It taps the avatar in the first row, builds the activity
 * from the intent that click started, and checks the profile fields and the sex icon resource.
 * Then it taps the call button and checks the dial intent. The OrderJobTest helpers supply the
 * order, the tab, the list and the last started intent, so they are used in this order.
 */
package com.selririx.android.lapp.control.student;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.android.lapp.control.order.OrderJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selririx.TestSupport;
import com.selririx.R;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.order.OrderJobTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A student's page, opened from the avatar of an order row. */
@RunWith(RobolectricTestRunner.class)
public class StudentJobTest {

	@Test
	public void studentPageFromAnOrderShowsTheProfileAndDials() {
		OrderJobTest.order(TestSupport.loginNewTeacher(), 1);
		MainActivity m = OrderJobTest.orderTab();
		m.findViewById(R.id.order_tab_tv_ing).performClick();
		ListView lv = OrderJobTest.list(m, R.id.order_rlv_order_ing, 1).getRefreshableView();
		// Rows arrive only after the list request answers, so the avatar click below waits until
		// at least one child view exists.
		waitFor(() -> lv.getChildCount() > 0);
		lv.getChildAt(0).findViewById(R.id.teacher_logo).performClick();
		MainFragmentActivity s = Robolectric.buildActivity(MainFragmentActivity.class, started()).setup().get();
		TextView name = (TextView) s.findViewById(R.id.student_home_tv_id_name);
		// The name is carried in the hint rather than the text, and it is set only once the
		// profile reply is bound, so null means not loaded yet.
		waitFor(() -> name.getHint() != null);
		assertEquals("赵磊", name.getHint().toString());
		assertEquals("西城区金融街", ((TextView) s.findViewById(R.id.student_home_area)).getHint().toString());
		assertEquals(R.drawable.h_man,
				shadowOf(((ImageView) s.findViewById(R.id.student_home_sex)).getDrawable()).getCreatedFromResId());

		s.findViewById(R.id.call_to_student).performClick();
		// started() is read again so the dial checks look at the intent the call button launched,
		// not the one that opened the profile.
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000203", dial.getDataString());
	}
}
