/*
 * Shows one order on the teacher side. It reads the order id from the host activity's intent
 * extras and requests the order details with this fragment as the listener. On success it parses
 * the JSON into an OrderEntity, and fillPage renders it. fillPage sets the avatar, the class name
 * with its type label, the state text and colour, and the purchase summary. createTimeline then
 * builds event rows (creation, deletion, payment, completion, comments), reverses them so the
 * newest comes first, and hands them to TimelineAdapter, which highlights row 0.
 */
package com.selririx.android.lapp.control.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.exception.HttpException;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lapp.control.BaseFragment;
import com.selririx.android.lapp.control.MainFragmentActivity;
import com.selririx.android.lapp.control.student.DynamicStudentHomeFragment;
import com.selririx.android.lapp.model.entity.UserEntity;
import com.selririx.android.lib.common.ExListView;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.ToastUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OrderDetailFragment extends BaseFragment implements
		OnRequestListener {
	private CircleShapeImageView student_avatar;
	private TextView order_tv_classname, order_tv_state, order_student_name,
			order_count;
	private ExListView timeline;
	private XUtilsImageLoader bitmapUtils;
	private Bundle bundle;
	/**
	 * Read from the extra "orderId" in initView and sent to the server as the request's "id".
	 */
	private int orderId;
	/**
	 * Stays null until a successful response is parsed, so anything that reads it before then must
	 * check for null, as the avatar click does.
	 */
	private OrderEntity order;
	private UserEntity user;
	/**
	 * Both are set by fillPage from the class type and then used to build the title and the
	 * purchase summary.
	 */
	private String unit, classTypeName;
	private TimelineAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_detail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView must run first because loadOrderInfo reads user and orderId, which initView
		// sets. Any exception from either step, such as missing intent extras, is caught here and
		// shown as the page-init toast.
		try {
			initView();
			initData();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.makeTextShort(getActivity(), R.string.page_init_error);
		}
	}

	/**
	 * UI组件初始化与事件绑定
	 * 
	 */
	private void initView() {
		user = super.app.getCurrentUser();
		// If the intent has no extras, the next line throws and onActivityCreated catches it. If
		// the extras lack "orderId", Bundle.getInt returns 0.
		bundle = activity.getIntent().getExtras();
		orderId = bundle.getInt("orderId");

		order_tv_classname = fT(R.id.order_tv_classname);
		order_tv_state = fT(R.id.order_tv_state);
		student_avatar = (CircleShapeImageView) f(R.id.student_avatar);
		student_avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar can be tapped before the detail response arrives; until then the tap
				// does nothing.
				if (order != null) {
					openStudentHome(order.getStudentId());
				}
			}
		});
		order_student_name = fT(R.id.order_student_name);
		order_count = fT(R.id.order_count);
		timeline = (ExListView) f(R.id.timeline);
		bitmapUtils = new XUtilsImageLoader(activity);
	}

	/**
	 * 打开学生主页
	 * 
	 * @param studentId 学生ID
	 */
	public void openStudentHome(int studentId) {
		Intent sIntent = new Intent(activity, MainFragmentActivity.class);
		// The student id is passed as a String. MainFragmentActivity is told which fragment to
		// host through the "fragment_classname" extra.
		sIntent.putExtra("studentId", studentId + "");
		sIntent.putExtra("fragment_classname", DynamicStudentHomeFragment.class
				.getName());
		startActivity(sIntent);
	}

	/**
	 * 初始化数据
	 * 
	 */
	private void initData() {
		loadOrderInfo();
	}

	/**
	 * 请求订单详情
	 */
	private void loadOrderInfo() {
		// The parameters are the order id and the teacher id, plus whatever auth fields
		// app.setAuth adds. The R_ORDER_DETAIL_T token lets onSuccess send the reply to
		// loadOrderInfo_result.
		JSONObject params = new JSONObject();
		params.put("id", orderId);
		params.put("teacherId", user.getTeacherId());
		app.setAuth(params);
		// 606: 订单详情请求码
		Http.get(new Token(RequestTag.R_ORDER_DETAIL_T), Api.ORDER_DETAIL, params,
				this);
	}

	/**
	 * 请求订单详情 回调
	 * 
	 */
	private void loadOrderInfo_result(String result) {
		JSONObject rsjson = JSON.parseObject(result);
		// A body that parses to null, or that carries an "errorCode" key, counts as a failure. In
		// that case order keeps its previous value and only a toast is shown.
		if (rsjson != null && !rsjson.containsKey("errorCode")) {
			order = JSON.toJavaObject(rsjson, OrderEntity.class);
			fillPage();
		} else {
			ToastUtils.makeTextShort(activity, R.string.order_detail_load_error);
		}
	}

	/**
	 * 填充页面数据
	 */
	private void fillPage() {
		// 头像
		if (TextUtils.isEmpty(order.getAvatar())) {
			student_avatar.setImageResource(R.drawable.avatar_default);
		} else {
			bitmapUtils.display(student_avatar, Api.AVATAR + order.getAvatar());
		}

		// 1: 一对一
		if (order.getClassType() == 1) {
			unit = "小时";
			classTypeName = "（1对1）";
		} else {
			unit = "课时";
			classTypeName = "（小班）";
		}
		order_tv_classname.setText(order.getClassName() + classTypeName);

		int state = order.getState();
		// 0 means awaiting payment and 1 means in progress; every other value is shown as
		// completed.
		order_tv_state
				.setText(state == 0 ? "待付款" : state == 1 ? "进行中" : "已完成");
		// Deletion by the student replaces the state text and switches the colour to the danger
		// colour.
		if (order.getIsDeleteByStudent() != 0) {
			order_tv_state.setText("已删除");
			order_tv_state.setTextColor(getResources().getColor(
					R.color.bbutton_danger_edge));
		} else {
			order_tv_state.setTextColor(getResources().getColor(
					R.color.bbutton_warning_edge));
		}

		// A teacher comment time replaces the text once more, so the label precedence is
		// commented, then deleted, then state. The danger colour stays for deleted orders, so an
		// order that is both deleted and commented shows "已评价" in the danger colour.
		if (!TextUtils.isEmpty(order.getCommentTime())) {
			order_tv_state.setText("已评价");
		} else if (order.getIsDeleteByStudent() == 0) {
			order_tv_state.setTextColor(getResources().getColor(
					R.color.bbutton_warning_edge));
		}
		// 学生名字
		order_student_name.setText(order.getStudentName());

		// 购买数
		String count_money = "购买数 " + order.getCount() + unit + " 总价 "
				+ order.getMoney() + " 元";
		// For example, count 10 on a one-to-one class with money 300 gives "购买数 10小时 总价 300 元".
		order_count.setText(count_money);

		// 生成时间轴上需要显示的信息
		try {
			// A ParseException from comparing the comment times is only logged, and the timeline
			// keeps whatever adapter it had.
			createTimeline();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成时间轴上需要显示的信息
	 * 
	 */
	private void createTimeline() throws ParseException {
		// Events are appended oldest first and reversed at the end. createTime must be non-null,
		// or split throws.
		List<JSONObject> list = new ArrayList<JSONObject>();
		// 创建时间
		JSONObject create = new JSONObject();
		// split("[.]")[0] keeps the text before the first dot, so a time such as "12:30:00.0"
		// becomes "12:30:00".
		create.put("time", order.getCreateTime().split("[.]")[0]);
		create.put("content", order.getStudentName() + "下单成功");
		list.add(create);
		// 被学生删除
		JSONObject delete = new JSONObject();
		// The deletion row uses the order's last-modified time. It is placed right after creation,
		// whatever the actual times are.
		if (order.getIsDeleteByStudent() != 0) {
			delete.put("time", order.getLastTime().split("[.]")[0]);
			delete.put("content", "订单被" + order.getStudentName() + "删除了");
			list.add(delete);
		}
		// 已经付款时间
		if (!TextUtils.isEmpty(order.getPayTime())) {
			JSONObject pay = new JSONObject();
			pay.put("time", order.getPayTime().split("[.]")[0]);
			pay.put("content", order.getStudentName() + "已经付款了");
			list.add(pay);
		}
		// 上课完成时间
		if (!TextUtils.isEmpty(order.getCompleteTime())) {
			JSONObject complete = new JSONObject();
			complete.put("time", order.getCompleteTime().split("[.]")[0]);
			complete.put("content", order.getStudentName() + "确认完成了订单");
			list.add(complete);
		}
		// 老师评价完成时间
		JSONObject tComment = null;
		if (!TextUtils.isEmpty(order.getCommentTime())) {
			tComment = new JSONObject();
			tComment.put("time", order.getCommentTime().split("[.]")[0]);
			tComment.put("content", "您评价了" + order.getStudentName());
		}
		// 学生评价时间
		JSONObject sComment = null;
		if (!TextUtils.isEmpty(order.getCommentTime1())) {
			sComment = new JSONObject();
			sComment.put("time", order.getCommentTime1().split("[.]")[0]);
			sComment.put("content", order.getStudentName() + "评价了您");
		}
		// 双方评价时间
		boolean doubleComment = !TextUtils.isEmpty(order.getCommentTime())
				&& !TextUtils.isEmpty(order.getCommentTime1());
		// The two comment times are compared only when both exist, and the earlier one is added
		// first so that after reversal the later one sits above it. When the times are equal, the
		// teacher's comment goes first.
		if (doubleComment) {
			// 比较老师与学生评价的先后顺序
			Date tCommentTime = DateUtils.stringToDate(order.getCommentTime());
			Date sCommentTime = DateUtils
					.stringToDate(order.getCommentTime1());
			if (tCommentTime.after(sCommentTime)) {
				list.add(sComment);
				list.add(tComment);
			} else {
				list.add(tComment);
				list.add(sComment);
			}
		} else {
			if (!TextUtils.isEmpty(order.getCommentTime())) {
				list.add(tComment);
			}
			if (!TextUtils.isEmpty(order.getCommentTime1())) {
				list.add(sComment);
			}
		}

		// 数据倒序
		Collections.reverse(list);

		// A new adapter is built on every call, replacing any earlier one on the list.
		adapter = new TimelineAdapter(activity, list);
		timeline.setAdapter(adapter);
	}

	@Override
	public void onStart(Token token) {

	}

	@Override
	public void onLoading(Token token, long count, long current,
			boolean isUploading) {

	}

	@Override
	public void onSuccess(Token token, String result) {
		// Only the order-detail tag is handled; any other token is ignored.
		switch (token.requestCode) {
		case RequestTag.R_ORDER_DETAIL_T:// 加载订单详情
			loadOrderInfo_result(result);
			break;
		}
	}

	@Override
	public void onFailure(Token t, HttpException error) {
		// Any network failure only shows a toast, and the page keeps what it already displays.
		ToastUtils.makeTextShort(activity, R.string.connect_failuer_toast);
	}

	@Override
	public void onAuthError(Token token) {
		ToastUtils.makeTextShort(activity, R.string.request_unsafe);
	}

	/**
	 * Binds the timeline rows, each a JSONObject with "time" and "content" strings, to
	 * item_timeline views.
	 */
	class TimelineAdapter extends BaseAdapter {

		private List<JSONObject> datas;
		private LayoutInflater mInflater;

		public TimelineAdapter(Context context, List<JSONObject> datas) {
			this.datas = datas;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder h = null;
			// Views are inflated and their children looked up once, then cached in the tag for
			// reuse when the list recycles them.
			if (v == null) {
				h = new ViewHolder();
				v = mInflater.inflate(R.layout.item_timeline, null);
				h.tv_point = (TextView) v.findViewById(R.id.point);
				h.tv_content = (TextView) v.findViewById(R.id.content);
				h.tv_time = (TextView) v.findViewById(R.id.time);
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}
			JSONObject data = datas.get(position);
			// Both branches set every colour and background because a recycled view may still
			// carry the highlight from row 0.
			if (position == 0) {
				h.tv_content.setTextColor(getResources().getColor(
						R.color.main_color));
				h.tv_time.setTextColor(getResources().getColor(
						R.color.main_color));
				h.tv_point.setBackgroundResource(R.drawable.green_circle);
			} else {
				h.tv_content.setTextColor(getResources().getColor(
						R.color.gray_pressed));
				h.tv_time.setTextColor(getResources().getColor(
						R.color.gray_pressed));
				h.tv_point.setBackgroundResource(R.drawable.gray_circle);
			}
			h.tv_content.setText(data.getString("content"));
			h.tv_time.setText(data.getString("time"));
			return v;
		}

		private class ViewHolder {
			private TextView tv_point, tv_content, tv_time;
		}
	}
}
