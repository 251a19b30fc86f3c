/*
 * Lists the current teacher's unpaid orders as a variant of OrderBaseFragment. It supplies its own
 * layout, list view id, empty-list tip and request tag. Its loadOrder requests the teacher order
 * list with state 0, passing the base class's lastId.
 */
package com.selririx.android.lapp.control.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.selririx.R;
import com.selririx.android.lapp.app.Api;
import com.selririx.android.lapp.app.RequestTag;
import com.selririx.android.lib.http.Http;
import com.selririx.android.lib.http.OnRequestListener;
import com.selririx.android.lib.http.Token;

/**
 * 未付款订单列表
 * 
 */
public class OrderUnpaidFragment extends OrderBaseFragment implements
		OnRequestListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_order_unpaid, container,
				false);
	}

	@Override
	public void loadOrder() {
		JSONObject params = new JSONObject();
		params.put("teacherId", user.getTeacherId());
		// State 0 selects orders awaiting payment; OrderItemView shows delete and cancel buttons
		// for these rows.
		params.put("state", 0);
		params.put("lastId", lastId);
		app.setAuth(params);
		// The request code from getRequestTag tells this list's replies apart from those of other
		// order lists that use the same API.
		Http.get(new Token(this.getRequestTag()), Api.TEACHER_ORDER_LIST, params, this);
	}

	@Override
	public int getListViewId() {
		return R.id.order_rlv_order_unpaid;
	}

	@Override
	public int getNullTip() {
		return R.string.order_no_more_unpay;
	}

	@Override
	public int getRequestTag() {
		return RequestTag.R_ORDER_UNPAID_LIST_T;
	}

}
