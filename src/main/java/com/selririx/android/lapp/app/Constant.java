package com.selririx.android.lapp.app;

/**
 * 常量
 */
public class Constant {

	public static final int REQUEST_PROGRESS_DELAY = 1000;

	public final static int OPTION_DELAY = 300;
	
	public static final int SECLECT_SUBJECT_TYPE = 23; //选择科目类别
	
	public static final int SECLECT_SYSTEM_SUBJECT = 24; //选择系统课程
	
	public static final int SECLECT_STRAT_TIME = 25; //开始时间
	
	public static final int SECLECT_END_TIME = 26; //结束时间
	
	public final static int SCHEDULE_TRUN_TO_CREATE = 27; //跳转到日程创建页面的code
	
	public final static int SCHEDULE_TRUN_TO_VIEW = 28;
	
	public final static int VIEW_CUSTOM_SUBJECT = 29;
	
	public static final String UTF8 = "UTF-8";

	public static final String REQUEST_RESULT_CODE = "errorCode";

	public static final int REQUEST_RESULT_OK = 1;

	public static final String FRAGMENT_CLASSNAME = "fragment_classname";
	
	public static final String NEXTID = "nextId";
	
	public static final String HAVEMORE = "haveMore";
}
