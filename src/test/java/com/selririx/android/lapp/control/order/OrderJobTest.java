/*
 * Exercises the order tab of MainActivity end to end against the in-process Backend. Static
 * helpers seed orders and read rows back, drive the pull-to-refresh lists with synthetic touch
 * drags, find rows by the order id they show, and tap the confirm button of the dialogs. Each test
 * logs in a new teacher, seeds orders in the states the tab's pages show, opens the tab, and polls
 * until the lists have loaded. The tests cover paging by ten, refresh, the empty view, delete and
 * cancel after confirmation, failed requests, the detail page's timeline, and unregistering a
 * broadcast receiver.
 */
package com.selririx.android.lapp.control.order;

import static com.selririx.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.TestSupport;
import com.selririx.android.lapp.app.SelririxApplication;
import com.selririx.android.lapp.control.MainActivity;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.pulltorefresh.PullToRefreshListView;
import com.selririx.server.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** The order tab (lists, paging, delete, cancel, detail), opened from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobTest {

	/** Adds an order of student 赵磊 (203) to the teacher in that state; more = key, value... */
	public static int order(int teacherId, int state, String... more) {
		// Template order for student 203. fastjson accepts the single-quoted keys and values.
		JSONObject o = JSON.parseObject("{'studentId':203,'className':'初一数学','classType':1,'classWay':'老师上门',"
				+ "'count':3,'money':450,'isDeleteByStudent':0,'isDeleteByTeacher':0,'cancelPerson':'',"
				+ "'createTime':'2026-11-25 19:00:00','payTime':'','completeTime':'','lastTime':'','commentTime':''}");
		// teacherId and state overwrite whatever the template or later keys would give.
		o.put("teacherId", teacherId);
		o.put("state", state);
		// more holds key/value pairs in turn, and each value is stored as a string. For example,
		// "payTime", t sets payTime to t. An odd count throws ArrayIndexOutOfBoundsException at
		// the last key.
		for (int i = 0; i < more.length; i += 2) {
			o.put(more[i], more[i + 1]);
		}
		synchronized (Backend.state()) {
			// The id is read through Number, so it works whatever boxed type the backend gives it.
			return ((Number) Backend.state().add("orders", o).get("id")).intValue();
		}
	}

	public static Map<String, Object> row(String table, int id) {
		synchronized (Backend.state()) {
			return Backend.state().row(table, id);
		}
	}

	/** The next activity the app started, waiting for it. */
	public static Intent started() {
		// The one-element array lets the lambda keep the intent it polls. Each poll consumes the
		// next started activity, so the loop stops at the first one found.
		Intent[] next = { null };
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** A finger drag over v from y0 to y1, in steps. */
	static void drag(View v, float y0, float y1) {
		// All events share the down time t and the moves are 30 ms apart, so the gesture spans 330
		// ms. The ten moves go in equal steps at x 50. For example, y0 5 and y1 805 gives 85, 165,
		// … 805.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, 50, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, 50, y1, 0));
	}

	/** Drags down (or up) until the list's hint says it is loading: scrolls to the end first. */
	public static void pull(PullToRefreshListView l, boolean down) {
		// Child 0 of the PullToRefreshListView is the header hint and child 2 the footer hint. The
		// direction of the pull picks which one must show.
		View hint = l.getChildAt(down ? 0 : 2);
		// Drags up to 30 times, idling the main looper after each drag so scrolling and state
		// changes take effect. A pull-up may need several drags before it reaches the end of the
		// list.
		for (int i = 0; i < 30 && hint.getVisibility() != View.VISIBLE; i++) {
			drag(l, down ? 5 : l.getHeight() - 5, down ? l.getHeight() - 5 : 5);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if 30 drags never made the hint show its loading text.
		assertTrue(((TextView) hint).getText().toString().startsWith("正在"));
	}

	/** The list's rows, without its footers. */
	public static int rows(PullToRefreshListView l) {
		ListView lv = l.getRefreshableView();
		// Footer views count in the adapter, so they are subtracted. With no adapter yet, the list
		// counts as 0 rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getFooterViewsCount();
	}

	/** The list found in the activity, once it shows n rows. */
	public static PullToRefreshListView list(android.app.Activity a, int id, int n) {
		// Re-finds the view on every poll because the list may be inflated only after the page
		// loads.
		waitFor(() -> a.findViewById(id) != null && rows((PullToRefreshListView) a.findViewById(id)) == n);
		return (PullToRefreshListView) a.findViewById(id);
	}

	/** Clicks the view with that id in the shown row of the order. */
	static void tap(PullToRefreshListView l, int orderId, int id) {
		ListView lv = l.getRefreshableView();
		waitFor(() -> lv.getChildCount() > 0);
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Only rows that are laid out are searched, and every row showing that order id is
			// clicked. The assertion makes a hidden button fail instead of being clicked.
			TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.order_id);
			if (t != null && t.getText().toString().equals("" + orderId)) {
				assertTrue(lv.getChildAt(i).findViewById(id).isShown());
				lv.getChildAt(i).findViewById(id).performClick();
			}
		}
	}

	/** Waits for the SweetAlertDialog and taps its "确定". */
	static void confirm() {
		// The dialog is created asynchronously after the tap, so it is polled for until it is
		// showing.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog d = ShadowDialog.getLatestDialog();
		withText(d.getWindow().getDecorView(), "确定").performClick();
	}

	/**
	 * Depth-first search for the first TextView whose whole text equals text; returns null when
	 * there is none.
	 */
	static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		// The condition checks instanceof on each round, so a view that is not a group ends the
		// loop at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static MainActivity orderTab() {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.main_ll_id_order).performClick();
		// The pages' lists exist only once the ViewPager has its adapter.
		waitFor(() -> m.findViewById(R.id.order_tab_vp_pages) != null
				&& ((ViewPager) m.findViewById(R.id.order_tab_vp_pages)).getAdapter() != null);
		return m;
	}

	@Test
	public void listsPageRefreshAndShowTheEmptyView() {
		int t = TestSupport.loginNewTeacher();
		// Eleven unpaid orders: the first load shows ten, and a pull-up then loads the eleventh
		// along with the "no more" footer.
		for (int i = 0; i < 11; i++) {
			order(t, 0);
		}
		MainActivity m = orderTab();
		PullToRefreshListView unpaid = list(m, R.id.order_rlv_order_unpaid, 10);
		pull(unpaid, false);
		waitFor(() -> rows(unpaid) == 11 && unpaid.getRefreshableView().getFooterViewsCount() == 1);
		// A tap on the "no more" footer opens no order.
		ListView lv = unpaid.getRefreshableView();
		// Scrolls so the footer is laid out and can be hit by the touch.
		lv.setSelection(lv.getCount() - 2);
		waitFor(() -> lv.getLastVisiblePosition() == lv.getCount() - 1);
		View foot = lv.getChildAt(lv.getChildCount() - 1);
		assertEquals(m.getString(R.string.order_no_more), ((TextView) foot).getText().toString());
		// A plain down/up at the footer's centre, then one second of looper time so any click or
		// delayed handler gets to run.
		long now = SystemClock.uptimeMillis();
		float x = foot.getLeft() + foot.getWidth() / 2f, y = foot.getTop() + foot.getHeight() / 2f;
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// With twelve orders, a pull-down reloads only the first page of ten, with the newest
		// order first.
		int newer = order(t, 0);
		pull(unpaid, true);
		waitFor(() -> rows(unpaid) == 10
				&& ((OrderEntity) unpaid.getRefreshableView().getItemAtPosition(0)).getId() == newer);

		m.findViewById(R.id.order_tab_tv_ing).performClick();
		// No order is in the in-progress state, so that page loads 0 rows.
		PullToRefreshListView ing = list(m, R.id.order_rlv_order_ing, 0);
		// Child 0 of the empty view is its loading part and child 1 its tip text.
		ViewGroup empty = (ViewGroup) ing.getRefreshableView().getEmptyView();
		String tip = m.getString(R.string.order_no_more_ing);
		waitFor(() -> tip.equals(((TextView) empty.getChildAt(1)).getText().toString()));
		assertTrue(empty.isShown());
		// A pull-down that finds no rows ends its refresh too.
		pull(ing, true);
		// Polls until the header hint, child 0, is GONE, which marks the refresh as finished.
		waitFor(() -> ing.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(tip, ((TextView) empty.getChildAt(1)).getText().toString());
	}

	@Test
	public void deleteAndCancelAfterConfirmation() {
		int t = TestSupport.loginNewTeacher();
		// Two unpaid orders and one in state 2, which the complete page shows.
		int unpaid1 = order(t, 0), unpaid2 = order(t, 0), done = order(t, 2);
		MainActivity m = orderTab();
		PullToRefreshListView unpaid = list(m, R.id.order_rlv_order_unpaid, 2);
		tap(unpaid, unpaid1, R.id.order_item_btn_delete);
		confirm();
		waitFor(() -> rows(unpaid) == 1);
		// A delete sets isDeleteByTeacher on the stored row; the row itself stays in the backend.
		assertEquals(1, row("orders", unpaid1).get("isDeleteByTeacher"));

		tap(unpaid, unpaid2, R.id.order_item_btn_cancel);
		confirm();
		waitFor(() -> rows(unpaid) == 0);
		// A cancel stores "l" as cancelPerson.
		assertEquals("l", row("orders", unpaid2).get("cancelPerson"));
		// The emptied list shows its tip, not the loading state of its first load.
		ViewGroup empty = (ViewGroup) unpaid.getRefreshableView().getEmptyView();
		assertEquals(m.getString(R.string.order_no_more_unpay), ((TextView) empty.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, empty.getChildAt(0).getVisibility());

		m.findViewById(R.id.order_tab_tv_complete).performClick();
		PullToRefreshListView complete = list(m, R.id.order_rlv_order_complete, 1);
		// Row views are polled for because the buttons are read from a laid-out row.
		waitFor(() -> complete.getRefreshableView().getChildCount() > 0);
		// The backend cancels unpaid orders only.
		assertEquals(View.GONE, complete.getRefreshableView().getChildAt(0)
				.findViewById(R.id.order_item_btn_cancel).getVisibility());
		tap(complete, done, R.id.order_item_btn_delete);
		confirm();
		waitFor(() -> rows(complete) == 0);
		assertEquals(1, row("orders", done).get("isDeleteByTeacher"));
	}

	@Test
	public void failedDeleteClosesItsDialogAndFailedListEndsItsRefresh() {
		int t = TestSupport.loginNewTeacher();
		int o = order(t, 0);
		MainActivity m = orderTab();
		PullToRefreshListView unpaid = list(m, R.id.order_rlv_order_unpaid, 1);
		// Page 0's fragment is found by the tag that FragmentPagerAdapter gives it, so the test
		// can call its callbacks directly.
		OrderBaseFragment page = (OrderBaseFragment) m.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.order_tab_vp_pages + ":0");
		tap(unpaid, o, R.id.order_item_btn_delete);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Calls the failure callback with the Token built from 603 and this order's id while the
		// confirm dialog shows. The dialog must close without the user confirming.
		page.onFailure(new Token(603, o), new HttpException("connect failure"));
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());

		// The account signed in elsewhere: the server answers with the auth error.
		synchronized (Backend.state()) {
			// Changing the stored token leaves the app's token stale, so its next request gets the
			// server's auth error.
			row("users", SelririxApplication.getInstance().getCurrentUser().getId()).put("token", "elsewhere");
		}
		tap(unpaid, o, R.id.order_item_btn_cancel);
		confirm();
		Dialog d = ShadowDialog.getLatestDialog();
		// A failed cancel closes its dialog and keeps the row in the list.
		waitFor(() -> !d.isShowing());
		assertEquals(1, rows(unpaid));
		pull(unpaid, true);
		ViewGroup empty = (ViewGroup) unpaid.getRefreshableView().getEmptyView();
		// The refresh must end even on failure: both the header hint and the empty view's loading
		// part are hidden.
		waitFor(() -> unpaid.getChildAt(0).getVisibility() == View.GONE && empty.getChildAt(0).getVisibility() == View.GONE);
		assertEquals(m.getString(R.string.order_no_more_unpay), ((TextView) empty.getChildAt(1)).getText().toString());
	}

	@Test
	public void detailShowsHeaderAndTimelineNewestFirst() {
		int t = TestSupport.loginNewTeacher();
		// A state-2 order with pay, complete and comment times. The comment time carries a .0
		// fraction.
		int o = order(t, 2, "payTime", "2026-11-25 19:10:00", "completeTime", "2026-11-26 21:00:00",
				"commentTime", "2026-11-27 08:00:00.0");
		synchronized (Backend.state()) {
			Backend.state().add("comments", JSON.parseObject("{'teacherId':" + t + ",'studentId':203,'orderId':" + o
					+ ",'content':'好','styleScore':5,'effectScore':5,'isRead':1,'createTime':'2026-11-26 22:00:00'}"));
		}
		MainActivity m = orderTab();
		m.findViewById(R.id.order_tab_tv_complete).performClick();
		PullToRefreshListView complete = list(m, R.id.order_rlv_order_complete, 1);
		shadowOf(complete.getRefreshableView()).performItemClick(0);
		// The detail page is a fragment hosted by MainFragmentActivity and named in the
		// fragment_classname extra.
		Intent detail = started();
		assertEquals(OrderDetailFragment.class.getName(), detail.getStringExtra("fragment_classname"));

		// The detail host is built from that intent and polled for, because its timeline loads
		// asynchronously.
		MainFragmentActivity d = Robolectric.buildActivity(MainFragmentActivity.class, detail).setup().get();
		ListView timeline = (ListView) d.findViewById(R.id.timeline);
		waitFor(() -> timeline.getAdapter() != null);
		assertEquals("初一数学（1对1）", ((TextView) d.findViewById(R.id.order_tv_classname)).getText().toString());
		assertEquals("已评价", ((TextView) d.findViewById(R.id.order_tv_state)).getText().toString());
		assertEquals("购买数 3小时 总价 450 元", ((TextView) d.findViewById(R.id.order_count)).getText().toString());
		// Newest first: the comment time, the student's comment row, then the complete, pay and
		// create times.
		String[] expected = { "您评价了赵磊", "赵磊评价了您", "赵磊确认完成了订单", "赵磊已经付款了", "赵磊下单成功" };
		assertEquals(expected.length, timeline.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((JSONObject) timeline.getAdapter().getItem(i)).getString("content"));
		}
		// The newest entry is commentTime with its .0 fraction cut off.
		assertEquals("2026-11-27 08:00:00", ((JSONObject) timeline.getAdapter().getItem(0)).getString("time"));
	}

	@Test
	public void completedListLetsGoOfItsReceiver() {
		// login returns the login activity, which finishes once the account signs in.
		assertTrue(TestSupport.login("13800000001", "123456").isFinishing());
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.main_ll_id_order).performClick();
		waitFor(() -> c.get().findViewById(R.id.order_rlv_order_unpaid) != null);
		c.get().findViewById(R.id.order_tab_tv_complete).performClick();
		// Opening the complete page registers exactly one receiver for comment_result_ok, and
		// destroying the activity must unregister it.
		waitFor(() -> receivers() == 1);
		c.pause().stop().destroy();
		assertEquals(0, receivers());
	}

	private static int receivers() {
		// Counts the application's registered receivers whose filter has the comment_result_ok
		// action.
		int n = 0;
		for (org.robolectric.shadows.ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication())
				.getRegisteredReceivers()) {
			n += w.getIntentFilter().hasAction("comment_result_ok") ? 1 : 0;
		}
		return n;
	}
}
