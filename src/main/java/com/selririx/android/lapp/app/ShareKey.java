/*
 * Keys for saved app data, all prefixed l_. USER_COURSE_KEY and SCHEDULE_DATA_KEY contain the
 * literal token #userId, and unless callers substitute a user id for it, every user shares one
 * entry.
 */
package com.selririx.android.lapp.app;

public class ShareKey {
	/** 当前用户 */
	public static final String CURRENT_USER = "l_current_user";
	/** 用户课表信息 */
	public static final String USER_COURSE_KEY = "l_user_course_#userId";
	/** 排课管理 信息 */
	public static final String SCHEDULE_DATA_KEY = "l_schedule_data_key_#userId";
	/** 系统课程*/
	public static final String SYSTEM_COURSE_KEY = "l_system_course";
	/** 初次启动 */
	public static final String FIRST_LAUNCH = "l_first_launch";
	/** 登录前用户 */
	public static final String BEFORE_LOGIN_USER = "l_before_login_user";
	/** 提现zhi账号 */
	public static final String WITHDRAW_ZHI_ACCOUNT = "l_withdraw_zhi_account";
	/** 提现银行账号 */
	public static final String WITHDRAW_BANK_ACCOUNT = "l_withdraw_bank_account";
	/** 提现zhi是否曾经有过实名信息 */
	public static final String WITHDRAW_FIRST_OPEN_ACCOUNT = "l_withdraw_first_open_account";
}
