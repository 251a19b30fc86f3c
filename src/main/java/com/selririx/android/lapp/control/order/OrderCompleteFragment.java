/*
 * Lists the teacher's orders with state 2, paged by lastId, in this fragment's own layout and list
 * view. It also listens for the "comment_result_ok" broadcast while attached. When one arrives
 * with a non-zero order id, it stamps that order's comment time with the current time and redraws
 * the list.
 */
package com.selririx.android.lapp.control.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.Token;
import com.selririx.android.lib.utils.DateUtils;

import java.util.Date;

public class OrderCompleteFragment extends OrderBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_complete, container,
				false);
	}

	@Override
	public void loadOrder() {
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		// lastId comes from the base class: 0 on the first load and after a pull-down, otherwise
		// the value from the previous reply.
		params.put("state", 2);
		params.put("lastId", lastId);
		app.setAuth(params);
		Http.get(new Token(getRequestTag()), Api.TEACHER_ORDER_LIST, params,
				this);
	}

	@Override
	public int getListViewId() {
		return R.id.order_rlv_order_complete;
	}

	@Override
	public int getNullTip() {
		return R.string.order_no_more_complete;
	}

	@Override
	public int getRequestTag() {
		return RequestTag.R_ORDER_COMPLETE_LIST_T;
	}

	ReceiveBroadCast receiveBroadCast;

	@Override
	public void onAttach(Activity activity) {
		// The receiver is registered on attach and unregistered in onDetach, so broadcasts are
		// handled only while attached.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("comment_result_ok");
		activity.registerReceiver(receiveBroadCast, filter);
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		getActivity().unregisterReceiver(receiveBroadCast);
		super.onDetach();
	}

	class ReceiveBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 0 is the default for a missing extra, so broadcasts without an order id are ignored.
			int orderId = intent.getIntExtra("orderId", 0);
			if (orderId != 0) {
				processCommentResult(orderId);
			}
		}
	}

	private void processCommentResult(int orderId) {
		// Only the first matching order is updated; if none matches, the list is just redrawn.
		for (OrderEntity order : dataList) {
			if (orderId == order.getId()) {
				order.setCommentTime(DateUtils.dateToString(new Date()));
				break;
			}
		}
		orderAdapter.notifyDataSetChanged();
	}

}
