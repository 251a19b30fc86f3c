/*
 * Gathers shared string constants: the login preferences file name, display labels for teacher
 * types and education levels, auth type codes sent to the server, intent and dialog parameter
 * keys, messages shown to users, and server result codes. Most are final. The label fields and
 * SD_ROOT_DIR are plain static fields and can be reassigned at run time.
 */
package com.selririx;

import android.os.Environment;

public class Constant {
	public static final String STRING_NULL = "";

	/**
	 * Name of the SharedPreferences file that Applications.saveUser writes and setUserShare
	 * rewrites.
	 */
	public static final String LOGIN_USER = "user";
	// 默认教师类型
	public static String AUTH_TEACHER = "老师";
	public static String AUTH_ZXXS = "在校学生";
	public static String AUTH_OTHER = "其他";

	// 认证类型
	public static final String AUTH_SF = "1";
	public static final String AUTH_JSZG = "2";
	public static final String AUTH_XL = "3";
	public static final String AUTH_ZYJN = "4";

	public static String EDU_GAOZ = "高中";
	public static String EDU_ZHONGZ = "中专";
	public static String EDU_DAZ = "大专";
	public static String EDU_BENK = "本科";
	public static String EDU_SHUOZ = "硕士";
	public static String EDU_BOS = "博士";
	public static String EDU_BOSH = "博士后";

	/**
	 * SD_ROOT_DIR is not final. The upload page appends it to the external storage path each time
	 * it needs the folder.
	 */
	public static String SD_ROOT_DIR = "/soumingshi";
	/**
	 * Built once, when the class initializes, so a later change to SD_ROOT_DIR does not reach this
	 * value. For example, a storage root of /sdcard gives /sdcard/soumingshi.
	 */
	public static final String SMS_SD_ROOT_DIR = Environment
			.getExternalStorageDirectory() + SD_ROOT_DIR;
	public static final String PARAM_VALUE = "param_value";
	public static final String SEX_VALUE = "sex_value";
	public static final String SEX_MALE = "male";
	public static final String SEX_FEMALE = "female";
	public static final String SEX_MALE_VAL = "男";
	public static final String SEX_FEMALE_VAL = "女";

	public static final String SEX_DIALOG = "sex_dialog";
	public static final String DIALOG_PARAM = "dialog";
	public static final String DIALOG_SEX = "sex";
	public static final String DIALOG_HEAD = "head";
	public static final String USER_PARAM = "flag";
	public static final String USER_PARAM_SDS = "sds";
	public static final String USER_PARAM_GRZL = "grzl";
	public static final String USER_PARAM_KSKSJ = "ksksj";
	public static final String USER_PARAM_PSP = "psp";
	public static final String USER_PARAM_FZP = "fzp";
	public static final String USER_PARAM_KMSZ = "kmsz";
	public static final String USER_PARAM_RZSZ = "rzsz";

	/**
	 * Text for toasts and loading dialogs; AllSubjectActivity, for example, shows PAGE_ERROR when
	 * its page setup throws and LOADING_LOAD while fetching.
	 */
	public static final String DATA_SAVE_SUCCESS = "保存成功";
	public static final String SERVER_ERROR = "服务器感冒了,请稍后重试";
	public static final String DATA_GET_ERROR = "获取数据异常";
	public static final String PAGE_LOAD_ERROR = "加载出错，将导致页面无法正常使用";
	public static final String LOADING_LOAD = "正在努力加载中";
	public static final String LOADING_SUBMIT = "正在提交服务器";
	public static final String PAGE_ERROR = "页面异常";
	public static final String PAGE_INIT_ERROR = "初始化页面出错";
	/**
	 * The subject list and auth status readers treat any response that contains this key as an
	 * error. The upload handler instead compares the key's value with RESULT_SUCC.
	 */
	public static final String RESULT_CODE = "errorCode";
	public static final String RESULT_MSG = " errorMsg";

	public static final String RESULT_SUCC = "0"; // 调用服务后，返回成功
	public static final String RESULT_SERVICE_ERROR = "-1"; // 调用服务发生错误
	public static final String RESULT_GS_ERROR = "-2"; // 返回字段格式错误
	public static final String RESULT_FF = "-3"; // 缺失必要的参数

	public static final String RESULT_ACCOUNT_NO = "10004"; // 帐号为拉黑状态

	public static final String RESULT_YES = "10000"; // 帐号与密码都正确
	public static final String RESULT_ACOUNT_ERROR = "10001"; // 帐号不存在(或者是密码错误)

	public static final String NET_NOT_CONNECT = "网络不可用";
}
