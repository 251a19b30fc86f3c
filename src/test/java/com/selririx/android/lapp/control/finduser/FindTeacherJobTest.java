/*
 * Runs the find-students list opened from the home tab, which FindTeacherFragment shows in a
 * PullToRefreshListView. The first test pages to the end and compares the row count with Backend's
 * findPosts table. It then adds a post, and a pull down must put that post on top. A
 * self-introduction is stored once, and a failure handed to the fragment gives the button back.
 * The second test breaks the user's Backend token so the first load fails, restores it so a pull
 * down shows the newest page, then breaks it again to see a failed self-introduction re-enable its
 * button. Backend state is read and changed only under its lock.
 */
package com.selririx.android.lapp.control.finduser;

import static com.selririx.TestSupport.waitFor;
import static com.selririx.android.lapp.control.order.OrderJobTest.pull;
import static com.selririx.android.lapp.control.order.OrderJobTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.TestSupport;
import com.selririx.R;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.order.OrderJobTest;
import com.selririx.android.lapp.model.entity.FindTeacherEntity;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Find students (找学生), opened from the home tab: paging both ways and 毛遂自荐. */
@RunWith(RobolectricTestRunner.class)
public class FindTeacherJobTest {

	/**
	 * Changing the stored token under the lock makes the server answer with the auth error, and
	 * writing the saved value back restores normal answers.
	 */
	private static void token(Map<String, Object> user, String token) {
		synchronized (Backend.state()) {
			user.put("token", token);
		}
	}

	/**
	 * Reads the id of the entity at the list's first position, the top post.
	 */
	private static int topId(ListView lv) {
		return ((FindTeacherEntity) lv.getItemAtPosition(0)).getId();
	}

	@Test
	public void postsPageBothWaysAndSelfIntroduceOnce() {
		int t = TestSupport.loginNewTeacher();
		int all;
		synchronized (Backend.state()) {
			// All posts are counted before the screen opens, so paging to the end must show
			// exactly this many rows.
			all = Backend.state().rows("findPosts").size();
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> m.findViewById(R.id.home_b_zxdt) != null);
		m.findViewById(R.id.home_b_zxdt).performClick();
		MainFragmentActivity f = Robolectric.buildActivity(MainFragmentActivity.class, OrderJobTest.started()).setup().get();
		PullToRefreshListView posts = OrderJobTest.list(f, R.id.findteacher_rlv_findteacher, 10);
		ListView lv = posts.getRefreshableView();
		pull(posts, false);
		// Every post is loaded and a single footer view is present once the last page is in.
		waitFor(() -> rows(posts) == all && lv.getFooterViewsCount() == 1);

		int post;
		synchronized (Backend.state()) {
			// The post is added after the list is full, so only a pull down, with true, can bring
			// it in.
			post = ((Number) Backend.state().add("findPosts", JSON.parseObject("{'studentId':205,'content':'想学吉他。',"
					+ "'className':'吉他','status':'寻找中','createTime':'2026-12-20 09:00:00'}")).get("id")).intValue();
		}
		pull(posts, true);
		// After the refresh there is one more row, the new post is on top, and the list view's
		// first child is hidden again.
		waitFor(() -> rows(posts) == all + 1 && topId(lv) == post && posts.getChildAt(0).getVisibility() == View.GONE);

		// Waits for a layout with row 0 at the top, so child 0 is the new post's row.
		waitFor(() -> lv.getChildCount() > 0 && lv.getFirstVisiblePosition() == 0);
		View self = lv.getChildAt(0).findViewById(R.id.findteacher_bbutton_self_introduce);
		self.performClick();
		waitFor(() -> self.getVisibility() == View.GONE);
		// The count next to the button shows 1 after this teacher's introduction.
		assertEquals("1", ((TextView) lv.getChildAt(0).findViewById(R.id.findteacher_bbutton_count)).getText().toString());
		boolean stored = false;
		synchronized (Backend.state()) {
			for (Map<String, Object> i : Backend.state().rows("introduces")) {
				// Both sides are boxed integers, so equals compares the ids by value.
				stored |= i.get("postId").equals(post) && i.get("teacherId").equals(t);
			}
		}
		assertTrue(stored);

		// A failed request gives the button back.
		View other = lv.getChildAt(1).findViewById(R.id.findteacher_bbutton_self_introduce);
		// The button is disabled by hand, as a tap would do, before the failure is handed to the
		// fragment with a Token carrying that view.
		other.setEnabled(false);
		((FindTeacherFragment) f.getSupportFragmentManager().findFragmentById(R.id.main_fl_id_fragment))
				.onFailure(new Token(502, other), new HttpException("connect failure"));
		assertTrue(other.isShown() && other.isEnabled());
	}

	@Test
	public void aPullDownAfterAFailedFirstLoadShowsTheNewestPage() {
		int t = TestSupport.loginNewTeacher();
		Map<String, Object> user = null;
		int newest = 0;
		synchronized (Backend.state()) {
			for (Map<String, Object> u : Backend.state().rows("users")) {
				// Keeps the users row whose teacherId equals t, so its token can be changed later.
				user = u.get("teacherId").equals(t) ? u : user;
			}
			for (Map<String, Object> p : Backend.state().rows("findPosts")) {
				// The highest id in findPosts is the post that should top the first page.
				newest = Math.max(newest, ((Number) p.get("id")).intValue());
			}
		}
		String token = (String) user.get("token");
		// The account signed in elsewhere: the server answers with the auth error.
		token(user, "elsewhere");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> m.findViewById(R.id.home_b_zxdt) != null);
		m.findViewById(R.id.home_b_zxdt).performClick();
		MainFragmentActivity f = Robolectric.buildActivity(MainFragmentActivity.class, OrderJobTest.started()).setup().get();
		PullToRefreshListView posts = (PullToRefreshListView) f.findViewById(R.id.findteacher_rlv_findteacher);
		ViewGroup empty = (ViewGroup) posts.getRefreshableView().getEmptyView();
		// After the failed first load, the empty view hides its first child and its second shows
		// the no-more text.
		waitFor(() -> empty.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(f.getString(R.string.findteacher_view_tv_no_more), ((TextView) empty.getChildAt(1)).getText().toString());

		token(user, token);
		pull(posts, true);
		// The first page holds ten rows, and its top is the post with the highest id.
		waitFor(() -> rows(posts) == 10 && posts.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(newest, topId(posts.getRefreshableView()));

		token(user, "elsewhere");
		ListView lv = posts.getRefreshableView();
		waitFor(() -> lv.getChildCount() > 0);
		View self = lv.getChildAt(0).findViewById(R.id.findteacher_bbutton_self_introduce);
		self.performClick();
		// A tap disables the button at once. The failed request, refused by the auth error, then
		// shows and enables it again.
		assertTrue(!self.isEnabled());
		waitFor(() -> self.isShown() && self.isEnabled());
	}
}
