/*
 * Covers two comment flows. In the first, a teacher comments on a student from a completed order.
 * An empty comment is refused with a toast and the page stays open; a real one finishes the page,
 * marks the order row and stores the comment in Backend. In the second, eleven unread comments are
 * seeded. The test checks the Me tab badge, pages through the received-comments list, sees the
 * comments marked read and the badge cleared by the returned result, then opens the newest
 * commenter's student page. Paging and list helpers come from OrderJobTest.
 */
package com.selririx.android.lapp.control.comment;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.android.lapp.control.order.OrderJobTest.list;
import static com.selririx.android.lapp.control.order.OrderJobTest.rows;
import static com.selririx.android.lapp.control.order.OrderJobTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selririx.TestSupport;
import com.selririx.R;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.order.OrderJobTest;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Commenting on a student from a completed order, and the comments received, opened from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobTest {

	@Test
	public void commentFromACompletedOrderMarksItsRow() {
		int t = TestSupport.loginNewTeacher();
		// The order is created in the state the completed tab lists, so that tab shows exactly one
		// row for it.
		int o = OrderJobTest.order(t, 2);
		MainActivity m = OrderJobTest.orderTab();
		m.findViewById(R.id.order_tab_tv_complete).performClick();
		ListView lv = list(m, R.id.order_rlv_order_complete, 1).getRefreshableView();
		waitFor(() -> lv.getChildCount() > 0);
		lv.getChildAt(0).findViewById(R.id.order_item_btn_comment).performClick();
		// The comment button starts MainFragmentActivity, and started() returns that intent so the
		// page can be built from it.
		MainFragmentActivity p = Robolectric.buildActivity(MainFragmentActivity.class, started()).setup().get();
		assertEquals("赵磊", ((TextView) p.findViewById(R.id.comment_student_name)).getText().toString());

		View publish = p.findViewById(R.id.comment_publish);
		publish.performClick(); // nothing typed: the backend refuses it
		// The publish button is disabled while its request runs and enabled again when the refusal
		// returns, so this waits for the answer.
		waitFor(publish::isEnabled);
		assertEquals(p.getString(R.string.order_comment_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(p.isFinishing());

		((EditText) p.findViewById(R.id.comment_et_content)).setText("学习认真");
		publish.performClick();
		// A successful publish finishes the comment page, which then lets the order list update
		// its first row.
		waitFor(p::isFinishing);
		waitFor(() -> "已评价".equals(((TextView) lv.getChildAt(0).findViewById(R.id.order_tv_state)).getText()));
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.order_item_btn_comment).getVisibility());
		// The order in Backend gets a non-empty commentTime once commented.
		assertFalse("".equals(OrderJobTest.row("orders", o).get("commentTime")));
		// The lock keeps the scan consistent with the backend thread, and |= records whether any
		// row has this order id and the typed content.
		synchronized (Backend.state()) {
			boolean stored = false;
			for (Map<String, Object> c : Backend.state().rows("teacherComments")) {
				stored |= c.get("orderId").equals(o) && "学习认真".equals(c.get("content"));
			}
			assertTrue(stored);
		}
	}

	/**
	 * Adds an unread comment (isRead 0, orderId 0) parsed from JSON under the Backend lock and
	 * returns the id Backend assigns. The creation day is offset by day, so a higher day is newer
	 * and day 11 makes the newest comment.
	 */
	private static int comment(int teacherId, int studentId, int day) {
		synchronized (Backend.state()) {
			return ((Number) Backend.state().add("comments", JSON.parseObject("{'teacherId':" + teacherId + ",'studentId':"
					+ studentId + ",'orderId':0,'content':'很好','styleScore':4,'effectScore':5,'isRead':0,"
					+ "'createTime':'2026-11-" + (10 + day) + " 10:00:00'}")).get("id")).intValue();
		}
	}

	@Test
	public void receivedCommentsPageMarkReadAndOpenTheStudent() {
		int t = TestSupport.loginNewTeacher();
		// Ten comments from student 201 plus one from 202 give eleven unread, one more than the
		// first page of ten, so the list must load a second page to show all.
		for (int i = 1; i <= 10; i++) {
			comment(t, 201, i);
		}
		int newest = comment(t, 202, 11);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_me).performClick();
		// The badge view exists only once the Me tab is inflated, and its text reads 11, one per
		// unread comment.
		waitFor(() -> m.findViewById(R.id.me_tv_id_comment_unread) != null
				&& "11".equals(((TextView) m.findViewById(R.id.me_tv_id_comment_unread)).getText().toString()));
		View badge = m.findViewById(R.id.me_tv_id_comment_unread);
		assertEquals(View.VISIBLE, badge.getVisibility());

		m.findViewById(R.id.me_rl_id_comment).performClick();
		Intent open = started();
		MainFragmentActivity c = Robolectric.buildActivity(MainFragmentActivity.class, open).setup().get();
		PullToRefreshListView comments = list(c, R.id.comment_rlv_comment, 10);
		// A pull with false loads the following page, taking the rows from 10 to 11.
		OrderJobTest.pull(comments, false);
		waitFor(() -> rows(comments) == 11);
		// Loading the comments marks them read in Backend, the newest included.
		waitFor(() -> Integer.valueOf(1).equals(OrderJobTest.row("comments", newest).get("isRead")));
		// The comment page's result, delivered before the student page starts (Robolectric matches
		// results by intent, and both pages' intents look alike).
		shadowOf(m).receiveResult(open, Activity.RESULT_CANCELED, null);
		// After the result, the Me tab reloads the unread count and hides the badge now that it is
		// zero.
		waitFor(() -> badge.getVisibility() == View.GONE);

		// Scrolling to the top makes child 0 the first row, the newest comment, from student 202,
		// so its avatar opens that student's page.
		comments.getRefreshableView().setSelection(0);
		waitFor(() -> comments.getRefreshableView().getFirstVisiblePosition() == 0);
		comments.getRefreshableView().getChildAt(0).findViewById(R.id.comment_item_bct_id_avatar).performClick();
		MainFragmentActivity s = Robolectric.buildActivity(MainFragmentActivity.class, started()).setup().get();
		// The student page fills the name and area as hints and picks the sex icon by resource id.
		assertEquals("陈静", ((TextView) s.findViewById(R.id.student_home_tv_id_name)).getHint().toString());
		assertEquals("朝阳区望京", ((TextView) s.findViewById(R.id.student_home_area)).getHint().toString());
		assertEquals(R.drawable.h_female,
				shadowOf(((ImageView) s.findViewById(R.id.student_home_sex)).getDrawable()).getCreatedFromResId());
	}
}
