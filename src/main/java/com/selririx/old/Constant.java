/*
 * Shared constants: intent and dialog parameter keys, verification and education labels,
 * SharedPreferences file and key names, user-facing messages, server result codes and the
 * external-storage root directory. Applications uses LOGIN_INFO, LOGIN_USER, ACCOUNT, TEACHER_ID
 * and KEY_USER to name the preference files and keys it writes and clears, while the activities
 * use STRING_NULL and PAGE_ERROR.
 */
package com.selririx.old;

import android.os.Environment;

public class Constant {
	//用户参数
	public static final String USER_PARAM="flag";
	//用户参数--个人
	public static final String USER_PARAM_GRZL="grzl";
	//用户参数
	public static final String USER_PARAM_RZSZ="rzsz";
	//用户参数--课程设置（教什么）
	public static final String USER_PARAM_KMSZ="kmsz";
	//用户参数--上课时间
	public static final String USER_PARAM_KSKSJ="ksksj";
	//用户参数
	public static final String USER_PARAM_FZP="fzp";
	//用户参数
	public static final String USER_PARAM_SDS="sds";
	//用户参数
	public static final String USER_PARAM_PSP="psp";
	//对话框传的值
	public static final String DIALOG_PARAM="dialog";
	//修改头像
	public static final String DIALOG_HEAD="head";
	//性别修改
	public static final String DIALOG_SEX="sex";
	//性别
	public static final String SEX_MALE="male";
	//性别
	public static final String SEX_FEMALE="female";
	//性别
	public static final String SEX_MALE_VAL="男";
	//性别
	public static final String SEX_FEMALE_VAL="女";
	//性别对话框
	public static final String SEX_DIALOG="sex_dialog";
	
	
	/* 认证标志 */
	public static final String AUTH_SF = "1";
	/**
	 * Verification types are string codes "1" to "4", not ints.
	 */
	public static final String AUTH_JSZG = "2";
	public static final String AUTH_XL = "3";
	public static final String AUTH_ZYJN = "4";
	/* 认证文字显示 */
	public static String AUTH_TEACHER = "老师";
	public static String AUTH_ZXXS = "在校学生";
	public static String AUTH_OTHER = "其他";
	/* 学历文字 */
	public static String EDU_GAOZ = "高中";
	public static String EDU_ZHONGZ = "中专";
	public static String EDU_DAZ = "大专";
	public static String EDU_BENK = "本科";
	public static String EDU_SHUOZ = "硕士";
	public static String EDU_BOS = "博士";
	public static String EDU_BOSH = "博士后";
	
	public final static String PARAM_VALUE="param_value";
	
	/* 登录相关 */
	public final static String LOGIN_INFO = "login";
	/**
	 * LOGIN_INFO and LOGIN_USER are preference file names: "login" holds the saved ids and "user"
	 * the profile written by Applications.saveUser; loginOut clears both.
	 */
	public final static String LOGIN_USER = "user";
	
	public final static String KEY_USER="l_user";
	
	/**
	 * Also a file name: the "account" file is kept across loginOut, unlike the two above.
	 */
	public final static String ACCOUNT = "account";
	/**
	 * Key inside the "login" file, matching the literal key Applications.saveLogin writes.
	 */
	public static final String TEACHER_ID = "teacherId";
	public static final String STUDENT_ID = "studentId";

	/**
	 * Empty string, passed as the request parameters when a call has none, as in
	 * AllSubjectActivity.getSubject.
	 */
	public static final String STRING_NULL = "";
	
	/* 提示信息 */
	public static final String DATA_GET_ERROR = "获取数据异常";
	public static final String DATA_SAVE_SUCCESS = "保存成功";
	
	public final static String PAGE_ERROR = "页面异常";
	public final static String PAGE_LOAD_ERROR = "加载出错，将导致页面无法正常使用";
	
	public final static String LOADING_LOAD = "正在努力加载中";
	public final static String LOADING_SUBMIT = "正在提交服务器";

	public final static String SERVER_ERROR="服务器感冒了,请稍后重试";
	
	public final static String PAGE_INIT_ERROR="初始化页面出错";
	public final static String NET_NOT_CONNECT="网络不可用";
	
	/* 错误码 */
	public final static String RESULT_SERVICE_ERROR="-1";
	public final static String RESULT_GS_ERROR="-2";
	public final static String RESULT_FF=  "-3";
	public final static String RESULT_SUCC="0";
	public final static String RESULT_MSG=   " errorMsg";
	/**
	 * RESULT_CODE and HTTP_RETURNCODE_ERRORKEY both hold "errorCode", the key whose presence in a
	 * response AllSubjectActivity treats as failure.
	 */
	public final static String 	RESULT_CODE= "errorCode";
	public final static String RESULT_YES=   "10000";
	public final static String RESULT_ACOUNT_ERROR=   "10001";
	public final static String RESULT_ACCOUNT_NO="10004";
	
	public static final String HTTP_RETURNCODE_ERRORKEY = "errorCode";
	
	/*SD卡根目录*/
	public static String SD_ROOT_DIR = "/soumingshi";
	/**
	 * Computed once at class load from SD_ROOT_DIR, so later changes to SD_ROOT_DIR do not reach
	 * it; it names the directory Applications.createTmpDir creates.
	 */
	public static final String SMS_SD_ROOT_DIR=Environment.getExternalStorageDirectory() + SD_ROOT_DIR;
	
	
}
