/*
 * Overrides three settings of the base chat model: the friend list comes from the chat server,
 * debug mode is on, and the app process name is fixed.
 */
package com.selririx.android.lapp.hx;

import android.content.Context;

/**
 * 环信SDK中想修改的配置项。
 */
public class SelririxHXSDKModel extends DefaultHXSDKModel {

	public SelririxHXSDKModel(Context ctx) {
		super(ctx);
	}
	
	/**
     * 设置是否从环信获取好友列表
     */
	@Override
    public boolean getUseHXRoster(){
        return true;
    }
	@Override
	public boolean isDebugMode() {
		return true;
	}
	@Override
	public String getAppProcessName() {
		return "com.selririx";
	}
}
