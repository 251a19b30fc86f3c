/*
 * Feeds order entities to rows of item_order_list, handing each row's binding to an OrderItemView
 * that is created with the row and kept as its tag. The OrderEvent callbacks passed to the
 * three-argument constructor are given to every OrderItemView; the constructor taking a Handler
 * starts with an empty list and no callbacks. setData replaces the whole list and calls
 * notifyDataSetChanged so the view redraws.
 */
package com.selririx.android.lapp.model.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selririx.R;
import com.selririx.android.lapp.control.order.OrderEntity;
import com.selririx.android.lapp.control.order.OrderItemView;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {
	private Context context;
	private List<OrderEntity> orderList;
	private OrderEvent orderEvent;
	private boolean haveCommented;
	/**
	 * Stored by the three-argument setData; defaults to 0.
	 */
	private int type = 0;
	
	public OrderListAdapter(Context context,Handler ha){
		this.context = context;
		orderList = new ArrayList<OrderEntity>();
		haveCommented = false;
	}
	public OrderListAdapter(Context context, List<OrderEntity> listData,OrderEvent orderEvent) {
		this.context = context;
		this.orderList = listData;
		this.orderEvent = orderEvent;
	}
	
	public boolean isHaveCommented() {
		return haveCommented;
	}

	public void setHaveCommented(boolean haveCommented) {
		this.haveCommented = haveCommented;
	}
	
	public void upData(){
		
	}

	public void setData(List<OrderEntity> list,Handler ha){
		this.orderList = list;
		notifyDataSetChanged();
	}
	/**
	 * Same as the two-argument setData, but also records type.
	 */
	public void setData(List<OrderEntity> list,Handler ha,int type){
		this.orderList = list;
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Fetched through getItem and cast back, so orderList must hold only OrderEntity items.
		OrderEntity order = (OrderEntity) getItem(position);
		OrderItemView oiv;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_order_list, null);
			// The item view is bound to this row once; a reused row brings it back through getTag
			// and only gets new data.
			oiv = new OrderItemView(context,convertView,orderEvent);
			convertView.setTag(oiv);
		} else {
			oiv = (OrderItemView) convertView.getTag();
		}
	
		oiv.setData(order);
		
		if(haveCommented){
			
		}
		
		return convertView;
	}
	
	/**
	 * 每个item的按钮点击事件接口
	 */
	public static interface OrderEvent {
		/** 头像点击事件 */
		public void onClickAvatar(int position);
		/** 删除订单 */
		public void onDeleteOrder(int position);
		/** 取消订单 */
		public void onCancelOrder(int position);
		/** 评论订单 */
		public void onCommentOrder(int position,String coment,String score,int type);
	}
}
