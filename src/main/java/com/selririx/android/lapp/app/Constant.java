/*
 * Holds the app's shared fixed values: request codes for screens, the reply key and result code
 * strings used to read a server reply, user-facing message text, keys for stored login data and
 * dialog arguments, and the external storage folder. No logic runs here except the storage path,
 * which is resolved once when the class loads.
 */
package com.selririx.android.lapp.app;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

	public static final int REQUEST_PROGRESS_DELAY = 1000;

	public final static int OPTION_DELAY = 300;
	
	/**
	 * Codes 23 to 29 are consecutive and must stay distinct from each other and from any other
	 * request code used on the same screen, or a returned result would reach the wrong branch.
	 */
	public static final int SECLECT_SUBJECT_TYPE = 23; //选择科目类别
	
	public static final int SECLECT_SYSTEM_SUBJECT = 24; //选择系统课程
	
	public static final int SECLECT_STRAT_TIME = 25; //开始时间
	
	public static final int SECLECT_END_TIME = 26; //结束时间
	
	public final static int SCHEDULE_TRUN_TO_CREATE = 27; //跳转到日程创建页面的code
	
	public final static int SCHEDULE_TRUN_TO_VIEW = 28;
	
	public final static int VIEW_CUSTOM_SUBJECT = 29;
	
	public static final String UTF8 = "UTF-8";

	/**
	 * REQUEST_RESULT_CODE, HTTP_RETURNCODE_ERRORKEY and RESULT_CODE all name the same reply field,
	 * errorCode, so any of them reads the same value.
	 */
	public static final String REQUEST_RESULT_CODE = "errorCode";

	/**
	 * An int, unlike the string result codes below, so comparing it needs a parsed number rather
	 * than the raw reply text.
	 */
	public static final int REQUEST_RESULT_OK = 1;

	public static final String FRAGMENT_CLASSNAME = "fragment_classname";
	
	public static final String NEXTID = "nextId";
	
	public static final String HAVEMORE = "haveMore";

	/*
	 * 请求返回信息
	 */
	// 返回错误标识
	public static final String HTTP_RETURNCODE_ERRORKEY = "errorCode";
	// 返回错误信息
	public static final String RESULT_CODE = "errorCode";
	public static final String RESULT_MSG = " errorMsg";
	/**
	 * Result codes are strings and are matched with String.equals on the reply text; RESULT_SUCC
	 * is 0 and RESULT_YES is 10000, two separate success values.
	 */
	public static final String RESULT_SERVICE_ERROR = "-1";  //服务器异常
	public static final String RESULT_SUCC = "0";
	public static final String RESULT_ACOUNT_ERROR = "10001";
	public static final String RESULT_ACCOUNT_NO = "10004";//账号密码错误
	public static final String RESULT_YES = "10000"; //操作成功
	/*==========================信息提示===============================*/
	public static final String LOADING_LOAD = "正在努力加载中";
	public static final String LOADING_SUBMIT = "正在提交服务器";
	public static final String PAGE_LOAD_ERROR = "加载出错，将导致页面无法正常使用";
	public static final String PAGE_ERROR = "页面异常";
	public static final String PAGE_INIT_ERROR = "初始化页面出错";
	public static final String DATA_SAVE_SUCCESS = "保存成功";
	public static final String DATA_GET_ERROR = "获取数据异常";
	public static final String SERVER_ERROR = "服务器感冒了,请稍后重试";
	public static final String NET_NOT_CONNECT = "网络不可用";
	/**
	 * RESULT_FF and RESULT_GS_ERROR extend the negative codes begun by RESULT_SERVICE_ERROR,
	 * giving -1, -2 and -3.
	 */
	public static final String RESULT_FF = "-3" ; //返回值异常
	public static final String RESULT_GS_ERROR = "-2"; //个数不对


	/*==========================跳转页面标识========================*/
	public static final String USER_PARAM = "flag";
	// 认证审核
	public static final String USER_PARAM_RZSZ = "rzsz";
	// 科目设置
	public static final String USER_PARAM_KMSZ = "kmsz";
	// 个人资料
	public static final String USER_PARAM_GRZL = "grzl";
	// 服务配置
	public static final String USER_PARAM_FZP = "fzp";
	// 设置
	public static final String USER_PARAM_SDS = "sds";
	// 可授课时间
	public static final String  USER_PARAM_KSKSJ = "ksksj";

	public static final String USER_PARAM_PSP = "psp";

	public static final String PARAM_VALUE = "param_value";

	// 认证
	public static String AUTH_TEACHER = "老师";
	/**
	 * AUTH_TEACHER, AUTH_ZXXS and AUTH_OTHER are text labels and not final, while AUTH_SF to
	 * AUTH_ZYJN are fixed codes 1 to 4.
	 */
	public static String AUTH_ZXXS = "在校学生";
	public static final String AUTH_SF = "1";
	public static final String AUTH_JSZG = "2";
	public static final String AUTH_XL = "3";
	public static final String AUTH_ZYJN = "4";
	public static String AUTH_OTHER = "其他";

	/**
	 * The education labels are not final, so any code may reassign them at runtime.
	 */
	public static String EDU_GAOZ = "高中";
	public static String EDU_ZHONGZ = "中专";
	public static String EDU_DAZ = "大专";
	public static String EDU_BENK = "本科";
	public static String EDU_SHUOZ = "硕士";
	public static String EDU_BOS = "博士";
	public static String EDU_BOSH = "博士后";

	public static final String STRING_NULL = "";
	/*==================================性别==============================*/
	public static final String SEX_DIALOG = "sex_dialog";
	/**
	 * SEX_MALE and SEX_FEMALE are the stored codes; the _VAL fields hold the matching labels in
	 * Chinese.
	 */
	public static final String SEX_VALUE = "sex_value";
	public static final String SEX_MALE = "male";
	public static final String SEX_FEMALE = "female";
	public static final String SEX_MALE_VAL = "男";
	public static final String SEX_FEMALE_VAL = "女";
	/*===============================信息获取存储=========================*/
	// SharePreferences
	//登录信息
	public static final String LOGIN_INFO = "login";
	//账户
	public static final String ACCOUNT = "account";
	//用户类
	public static final String LOGIN_USER="user";
	//公用dialog标识
	public static final String DIALOG_PARAM = "dialog";
	//保存老师id的key
	public static final String TEACHER_ID = "teacherId";	
	//保存学生id的key
	public static final String STUDENT_ID = "studentId";
	//性别
	public static final String DIALOG_SEX = "sex";
	//头像
	public static final String DIALOG_HEAD = "head";
	//保存用户的key
	 public final static String KEY_USER = "l_user";
	
	/**
	 * Not final, but SMS_SD_ROOT_DIR reads it only once at class load, so a later change here is
	 * not reflected there.
	 */
	public static String SD_ROOT_DIR = "/soumingshi";

	/**
	 * Concatenating the storage directory with a string uses its path text, giving that path
	 * followed by /soumingshi, evaluated once when Constant is first used.
	 */
	public static final String SMS_SD_ROOT_DIR = Environment
			.getExternalStorageDirectory() + SD_ROOT_DIR;
}
