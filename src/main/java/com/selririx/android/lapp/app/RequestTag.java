/*
 * Integer tags that label each outgoing request, so the code receiving a reply can tell which call
 * it answers. The tags are grouped by feature in blocks of hundreds, and the 900s are shared by
 * miscellaneous calls.
 */
package com.selririx.android.lapp.app;

public class RequestTag {

	/* Login */
	public static final int R_LOGIN_T = 100;

	/* Subject */
	public static final int R_SUBJECT_T = 10;

	/* Comment */
	public static final int R_COMMENT_LIST_T = 200;
	/**
	 * Each value must be unique across the class, or two requests become indistinguishable to
	 * whatever reads the tag.
	 */
	public static final int R_COMMENT_UNREAD_T = 201;
	public static final int R_COMMENT_UPDATE_UNREAD_T = 202;

	/* Wallet */
	public static final int R_WALLET_WITHDRAW_CASH_T = 300;
	public static final int R_WALLET_WALET_INFO_T = 301;
	public static final int R_WITHDRAW_ZHI_ACCOUNT_T = 302;
	public static final int R_WITHDRAW_BANK_ACCOUNT_T = 303;
	public static final int R_TRANS_RECORD_T = 304;

	/* Message */
	public static final int R_MESSAGE_CONTACT_LIST_T = 400;
	public static final int R_MESSAGE_SYSMSG_LIST_T = 401;
	public static final int R_MESSAGE_SYSMSG_ISREAD_T = 402;
	public static final int R_MESSAGE_CONTACT_DELETE_T = 403;

	/* 抢单stuTeacher Home Page */
	public static final int R_FINDTEACHER_OLD_LIST_T = 500;
	public static final int R_FINDTEACHER_NEW_LIST_T = 501;
	public static final int R_SELF_INTRODUCE_T = 502;

	/* Order */
	public static final int R_ORDER_UNPAID_LIST_T = 600;
	/**
	 * Unpaid, in-progress and completed order lists each get their own tag, so replies for the
	 * three lists stay apart even though they share one endpoint.
	 */
	public static final int R_ORDER_ING_LIST_T = 601;
	public static final int R_ORDER_COMPLETE_LIST_T = 602;
	public static final int R_ORDER_DELETE_T = 603;
	public static final int R_ORDER_CANCEL_T = 604;
	public static final int R_ORDER_COMMENT_PUBLISH_T = 605;
	public static final int R_ORDER_DETAIL_T = 606;

	/* Tea Statis */
	public static final int TEACHER_STATIS = 700;

	/* 老师个人主页 */
	public static final int R_SAME_TEACHER_T = 800;
	public static final int R_TEACHER_HOME_PAGE_T = 801;
	/* StudentInfo */
	public static final int R_STUDENT_INFO_T = 901;
	/* 老师提意见 */
	public static final int R_SUG_T = 902;
	/* 检查新的系统消息 */
	public static final int R_SYS_UNREAD_T = 903;
	/* 云通讯sign */
	public static final int R_CLOUD_T = 904;

	/* App Version */
	public static final int R_APP_VERSION_T = 900;
	
	/**
	 * Follows R_CLOUD_T in the 900 block, where R_APP_VERSION_T declared just above holds 900;
	 * values 900 to 905 are now taken, so the next free one there is 906.
	 */
	public static final int R_VIDEO_ADD_T = 905;
}
