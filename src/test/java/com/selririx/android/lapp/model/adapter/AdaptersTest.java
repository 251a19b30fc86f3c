/*
 * Builds list adapters from entities parsed out of real Backend replies and checks the text and
 * visibility in their row views. list() fetches through Http.get with a Recorder and returns the
 * reply's list field as a JSON string. Each test turns that string into entities with fastjson
 * before building the adapter. Passing an earlier row back as convertView checks that recycled
 * views are fully rebound and keep no old values.
 */
package com.selririx.android.lapp.model.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.control.order.OrderEntity;
import com.selririx.android.lapp.model.entity.TransRecordEntity;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.HttpTest;
import com.selririx.android.lib.http.Token;
import com.selririx.old.entity.TeacherRecommendEntity;
import com.selririx.server.Backend;

import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adapters binding rows from the entities that the screens parse out of the backend's replies. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	/**
	 * The Robolectric application context, which is enough for the adapters to inflate their rows.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private String list(String url, JSONObject params) {
		HttpTest.Recorder rec = new HttpTest.Recorder();
		Http.get(new Token(1), url, params, rec);
		// Fails the test on any outcome other than success. The returned string is the raw list
		// array.
		assertEquals("success", rec.await());
		return JSON.parseObject(rec.body).getString("list");
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void transRowsShowRewardsAndWithdrawals() {
		JSONObject params = new JSONObject();
		params.put("teacherId", 101);
		List<TransRecordEntity> records = JSON.parseArray(list(Api.TRANS_RECORD, params), TransRecordEntity.class);
		TransAdapter adapter = new TransAdapter(context, records);
		int reward = -1, withdrawal = -1;
		for (int i = 0; i < records.size(); i++) {
			// Keeps the last index whose record matches each name, so the order of the reply does
			// not matter. An index stays -1 when no record matches.
			reward = "赵磊".equals(records.get(i).getStudentName()) ? i : reward;
			withdrawal = "王丽".equals(records.get(i).getZhiAccountName()) ? i : withdrawal;
		}

		// A reward row shows the student's name, the class type label and class name joined by a
		// space, and the money with a plus sign.
		View row = adapter.getView(reward, null, null);
		assertEquals("赵磊", text(row, R.id.trans_name));
		assertEquals("小班 数学小班", text(row, R.id.trans_account));
		assertEquals("+ 430", text(row, R.id.trans_money));
		assertEquals("收入", text(row, R.id.trans_info));

		// Reusing the reward row as convertView checks that every field is rebound for a
		// withdrawal, including the circle image, which is hidden here.
		row = adapter.getView(withdrawal, row, null);
		assertEquals("王丽", text(row, R.id.trans_name));
		assertEquals("wangli@example.com", text(row, R.id.trans_account));
		assertEquals("- 200", text(row, R.id.trans_money));
		assertEquals("提现", text(row, R.id.trans_info));
		assertEquals(View.GONE, row.findViewById(R.id.trans_img_circle).getVisibility());
	}

	@Test
	public void completedOrderRowOffersCommentAndDelete() {
		// A random id between 100000 and 999999 makes this the only order of that teacher, so row
		// 0 is this order.
		int teacherId = 100000 + new Random().nextInt(900000);
		Object id;
		synchronized (Backend.state()) {
			// State 2 with an empty commentTime is what the row below shows as completed with the
			// comment button visible, and classType 1 is shown as the one-to-one label.
			id = Backend.state().add("orders", JSON.parseObject("{\"teacherId\":" + teacherId + ",\"studentId\":201,"
					+ "\"className\":\"初二数学\",\"classType\":1,\"classWay\":\"老师上门\",\"count\":2,\"money\":300,"
					+ "\"state\":2,\"isDeleteByStudent\":0,\"isDeleteByTeacher\":0,\"cancelPerson\":\"\","
					+ "\"createTime\":\"2026-11-01 10:00:00\",\"commentTime\":\"\"}")).get("id");
		}
		JSONObject params = new JSONObject();
		params.put("teacherId", teacherId);
		params.put("state", 2);
		params.put("lastId", 0);
		List<OrderEntity> orders = JSON.parseArray(list(Api.TEACHER_ORDER_LIST, params), OrderEntity.class);
		// A one-element array lets the anonymous listener record the value it receives.
		final int[] deleted = { 0 };
		OrderListAdapter adapter = new OrderListAdapter(context, orders, new OrderListAdapter.OrderEvent() {
			public void onClickAvatar(int position) {
			}

			public void onDeleteOrder(int position) {
				deleted[0] = position;
			}

			public void onCancelOrder(int position) {
			}

			public void onCommentOrder(int position, String coment, String score, int type) {
			}
		});

		View row = adapter.getView(0, null, null);
		assertEquals("初二数学（1对1，老师上门）", text(row, R.id.order_tv_classname));
		assertEquals("已完成", text(row, R.id.order_tv_state));
		assertEquals("刘洋", text(row, R.id.order_student_name));
		assertEquals("购买数 2小时 总价 300 元", text(row, R.id.order_count));
		// The row drops the seconds of createTime.
		assertEquals("2026-11-01 10:00", text(row, R.id.order_createtime));
		assertEquals(View.VISIBLE, row.findViewById(R.id.order_item_btn_comment).getVisibility());
		row.findViewById(R.id.order_item_btn_delete).performClick();
		// The value passed to onDeleteOrder must equal the stored order's id. assertEquals
		// compares it, boxed, with the id the Backend returned.
		assertEquals(id, deleted[0]);
	}

	@Test
	public void aRecycledTeacherRowWithoutAPriceShowsNone() {
		TeacherAdapter adapter = new TeacherAdapter(context, JSON.parseArray(
				"[{\"name\":\"王丽\",\"money\":\"120\"},{\"name\":\"李华\",\"money\":\"\"}]",
				TeacherRecommendEntity.class));
		View row = adapter.getView(0, null, null);
		// The price is shown with a currency sign and unit. The next row, recycled from this one,
		// has an empty money and must clear the text rather than keep 120.
		assertEquals("¥ 120 元/小时", text(row, R.id.teacherMoney));
		row = adapter.getView(1, row, null);
		assertEquals("李华", text(row, R.id.teacherName));
		assertEquals("", text(row, R.id.teacherMoney));
	}
}
