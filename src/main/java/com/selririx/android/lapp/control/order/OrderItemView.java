/*
 * Holds the widgets of one order row, looked up once from the row view, and fills them from an
 * OrderEntity in setData. The state label and colour follow the same precedence as the order
 * detail page: commented over deleted over plain state. bindBtnEvent shows the buttons that fit
 * the state, and onClick passes button and avatar taps to the OrderEvent callbacks using the
 * current entity. setData must therefore run before any click is handled.
 */
package com.selririx.android.lapp.control.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.model.adapter.OrderListAdapter.OrderEvent;
import com.selririx.android.lib.bootstrap.button.BootstrapButton;
import com.selririx.android.lib.shapeimageview.CircleShapeImageView;
import com.selririx.android.lib.utils.DateUtils;
import com.selririx.android.lib.utils.XUtilsImageLoader;

/**
 * 一个订单项
 * 
 */
public class OrderItemView implements OnClickListener {
	private Context context;
	private OrderEvent orderEvent;

	private CircleShapeImageView studentAavatar;
	private TextView tv_className, tv_state, tv_studentName, tv_count_money,
			tv_createTime, tv_orderId;
	private BootstrapButton cancelBtn, deleteBtn, commentBtn;

	private OrderEntity entity;

	private XUtilsImageLoader bitmapUtils;
	private String unit, classTypeName;

	/**
	 * 
	 * @param v
	 * @param ie
	 *            订单项相关事件接口
	 */
	public OrderItemView(Context context, View v, OrderEvent ie) {
		this.context = context;
		this.orderEvent = ie;
		studentAavatar = (CircleShapeImageView) v.findViewById(R.id.teacher_logo);
		tv_studentName = (TextView) v.findViewById(R.id.order_student_name);
		tv_className = (TextView) v.findViewById(R.id.order_tv_classname);
		tv_count_money = (TextView) v.findViewById(R.id.order_count);

		tv_state = (TextView) v.findViewById(R.id.order_tv_state);
		deleteBtn = (BootstrapButton) v
				.findViewById(R.id.order_item_btn_delete);
		cancelBtn = (BootstrapButton) v.findViewById(R.id.order_item_btn_cancel);
		commentBtn = (BootstrapButton) v
				.findViewById(R.id.order_item_btn_comment);

		tv_createTime = (TextView) v.findViewById(R.id.order_createtime);
		tv_orderId = (TextView) v.findViewById(R.id.order_id);

		bitmapUtils = new XUtilsImageLoader(context);

	}

	/**
	 * 填充数据
	 */
	public void setData(OrderEntity entity) {
		this.entity = entity;
		// A null entity leaves every widget as it was.
		if (entity != null) {
			tv_orderId.setText(entity.getId() + "");

			// 类型 名称（1: 一对一）
			if (entity.getClassType() == 1) {
				unit = "小时";
				// The label also carries the class way; a one-to-one class with way W reads
				// "（1对1，W）".
				classTypeName = "（1对1，" + entity.getClassWay() + "）";
			} else {
				unit = "课时";
				classTypeName = "（小班，" + entity.getClassWay() + "）";
			}
			tv_className.setText(entity.getClassName() + classTypeName);

			// 头像
			if (TextUtils.isEmpty(entity.getAvatar())) {
				studentAavatar.setImageResource(R.drawable.avatar_default);
			} else {
				bitmapUtils.display(studentAavatar, Api.AVATAR
						+ entity.getAvatar());
			}

			// The avatar's tag holds the student id of the order currently bound.
			studentAavatar.setTag(entity.getStudentId());

			// 状态
			int state = entity.getState();
			tv_state.setText(state == 0 ? "待付款" : state == 1 ? "进行中" : "已完成");

			// The colour is set in both branches because a reused row may still hold the danger
			// colour from an earlier deleted order.
			if (entity.getIsDeleteByStudent() != 0) {
				tv_state.setText("已删除");
				tv_state.setTextColor(context.getResources().getColor(R.color.bbutton_danger_edge));
			} else {//颜色要恢复
				tv_state.setTextColor(context.getResources().getColor(R.color.bbutton_warning_edge));
			}

			// A teacher comment time overrides both the state text and the deleted text; a deleted
			// order keeps the danger colour.
			if (!TextUtils.isEmpty(entity.getCommentTime())) {
				tv_state.setText("已评价");
			} else if (entity.getIsDeleteByStudent() == 0) {// 未评价
				tv_state.setTextColor(context.getResources().getColor(R.color.bbutton_warning_edge));
			}
			// 学生名字
			tv_studentName.setText(entity.getStudentName());
			// 购买数
			String count_money = "购买数 " + entity.getCount() + unit + " 总价 "
					+ entity.getMoney() + " 元";
			tv_count_money.setText(count_money);

			// 创建时间
			tv_createTime.setText(DateUtils.formatDateStr(
					entity.getCreateTime(), "yyyy-MM-dd HH:mm"));

			bindBtnEvent(state);
		}
	}

	/**
	 * State 0 shows delete and cancel. State 2 shows delete, plus comment while the teacher has
	 * not commented. State 1 hides all three buttons. Every shown button uses this object as its
	 * click listener.
	 */
	private void bindBtnEvent(int state) {
		if (state == 0) {//未支付
			deleteBtn.setVisibility(View.VISIBLE);// 删除
			deleteBtn.setOnClickListener(this);
			cancelBtn.setVisibility(View.VISIBLE);// 取消: only unpaid orders can be cancelled
			cancelBtn.setOnClickListener(this);
		}

		if (2 == state) {// 已完成
			deleteBtn.setVisibility(View.VISIBLE);
			deleteBtn.setOnClickListener(this);
			// 老师未评价学生时显示评价按钮
			if (TextUtils.isEmpty(entity.getCommentTime())) {
				commentBtn.setVisibility(View.VISIBLE);
				commentBtn.setOnClickListener(this);
			} else {
				commentBtn.setVisibility(View.GONE);
			}
		}

		if (1 == state) {// 进行中
			deleteBtn.setVisibility(View.GONE);
			cancelBtn.setVisibility(View.GONE);
			commentBtn.setVisibility(View.GONE);
		}

		// The avatar listener is set whatever the state is.
		studentAavatar.setOnClickListener(this);// 头像点击处理
	}

	/**
	 * 订单项内的事件触发时交给订单事件接口处理
	 */
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the avatar is the view with id teacher_logo. Each callback
		// receives data from the entity last passed to setData.
		switch (v.getId()) {
		case R.id.order_item_btn_delete:// 删除订单按钮
			orderEvent.onDeleteOrder(entity.getId());
			break;
		case R.id.order_item_btn_cancel:// 取消订单按钮
			orderEvent.onCancelOrder(entity.getId());
			break;
		case R.id.order_item_btn_comment:// 老师评价学生按钮
			orderEvent.onCommentOrder(entity.getId(), entity.getAvatar(),
					entity.getStudentName(), entity.getStudentId());
			break;
		case R.id.teacher_logo:// 头像
			orderEvent.onClickAvatar(entity.getStudentId());
			break;
		}
	}
}
