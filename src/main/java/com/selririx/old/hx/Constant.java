/*
 * String constants used as shared keys: a marker for a removed account, two username values for
 * list entries, and message attribute names that flag voice and video calls.
 */
package com.selririx.old.hx;

/**
 * 常量类
 * 
 */
public class Constant {
	/** 账号在别处登录*/
	public static final String ACCOUNT_REMOVED = "account_removed";
	/** 新朋友username**/
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    /** 群组username**/
    public static final String GROUP_USERNAME = "item_groups";
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
}
