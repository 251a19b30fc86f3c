/*
 * Subclass of DefaultHXSDKModel that keeps every default except three settings: the roster flag
 * and debug mode both return true, and the app process name is a constant string.
 */
package com.selririx.old.hx;

import android.content.Context;
import com.selririx.android.lapp.hx.DefaultHXSDKModel;

/**
 * 继承环信SDK对应的模型类，配置环信SDK的相关属性，引用该类，则表示默认环信SDK属性全部引用
 * 
 * 
 */
public class SelririxHXSDKModel extends DefaultHXSDKModel {

	public SelririxHXSDKModel(Context context) {
		super(context);
	}

	@Override
	public boolean getUseHXRoster() {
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
