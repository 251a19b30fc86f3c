/*
 * Integer codes telling a new-order message from a completed-order one.
 */
package com.selririx.android.lapp.app;

public interface MessageType {
	/**
	 * 新订单
	 */
	public static final int MESSAGE_TYPE_NEW_ORDER = 1;
	/**
	 * 完成订单
	 */
	public static final int MESSAGE_TYPE_COMPLETE_ORDER = 2;
}
