package com.selririx.android.lapp.app;

public class Api {

	/**
	 * Read only once, at class load, so setting the property afterwards has no effect, and
	 * assigning ROOT later does not rebuild HOST, IMG_HOST or FILE_HOST. The value must end in a
	 * slash because the paths below are appended with no separator.
	 */
	public static String ROOT = System.getProperty("selririx.root", "http://mobile.example/");
	public static String HOST = ROOT + "selririxMobile/";
	public static String IMG_HOST = ROOT + "res/selririxMobile/img/";
	public static String FILE_HOST = ROOT + "res/selririxMobile/file/";
	/**
	 * Fixed base used only by vedio(); it does not follow ROOT or the selririx.root property.
	 */
	public static String UPYUN = "http://media.example/";

	/**
	 * Same text that avatar() returns, but fixed at class load, so the two differ once IMG_HOST is
	 * reassigned.
	 */
	public static final String AVATAR = IMG_HOST + "avatar";
	
	public static final String REGEIST = HOST + "newUser.do"; // 注册

	public static final String LOGIN = HOST + "login.do"; // 登录

	/**
	 * Same URL that getSubject() builds; the constant keeps the HOST from load time, the method
	 * uses the current one.
	 */
	public static final String SUBJECT = HOST + "getSubject.do"; // 获取科目信息

	public static final String CLOUD_SIGN = HOST + "getCloudSign.do"; // 获取云通讯签名

	public static final String TEACHER_COMMENT = HOST + "getCommentByStudent.do"; // 获取收到的评价列表

	public static final String TEACHER_COMMENT_UNREAD = HOST + "getTeacherCommentUnread.do"; // 获取是否有新的评价信息

	public static final String TEACHER_COMMENT_UPDATE_UNREAD = HOST + "updateTeacherCommentState.do"; // 更新评价的已读状态

	public static final String NEW_WITHDRAW_CASH_ZHI = HOST + "zhiWithdrawCash.do"; // 提现到zhi
	
	public static final String NEW_WITHDRAW_CASH_BANK = HOST + "bankWithdrawCash.do"; // 提现到银行
	
	public static final String TEACHER_WALLET = HOST + "getTeacherWallet.do"; // 老师钱包

	public static final String WITHDRAW_CASH_ZHI = HOST + "getZhiWithdrawAccount.do"; // zhi_account
	
	public static final String WITHDRAW_CASH_BANK = HOST + "getBankWithDrawCash.do"; // 银行卡账户列表

	public static final String TRANS_RECORD = HOST + "getTransRecord.do"; // 老师钱包交易记录

	/**
	 * Same path that getTeacherConcats() uses, but without the ?data= suffix that the method adds.
	 */
	public static final String TEACHER_CONTACT_LIST = HOST + "getTeacherConcats.do"; // 老师联系人

	public static final String TEACHER_SYSMSG = HOST + "getTeacherNews.do"; // 老师系统消息

	public static final String TEACHER_SYSMSG_UPDATE_ISREAD = HOST + "updateTeacherNewsIsRead.do"; // 修改邮件设为已读

	/**
	 * Same URL that deleteTeacherConcat() returns.
	 */
	public static final String DELETE_TEACHER_CONTACT = HOST + "deleteTeacherConcat.do"; // 删除联系人

	public static final String FINDTEACHER_OLD_LIST = HOST + "getOldFindTeacher.do"; // 可接单学生列表
	
	public static final String FINDTEACHER_NEW_LIST = HOST + "getNewFindTeacher.do"; // 可接单学生列表

	public static final String SELF_INTRODUCE = HOST + "newSelfIntroduce.do"; // 自我介绍

	public static final String TEACHER_ORDER_LIST = HOST + "getTeacherOrder.do"; // 老师个人订单列表

	public static final String TEACHER_ORDER_DELETE = HOST + "deleteTeacherOrder.do"; // 删除个人订单

	public static final String TEACHER_ORDER_CANCEL = HOST + "cancelTeacherOrder.do"; // 取消个人订单

	public static final String COMMENT_FROM_TEACHER = HOST + "newCommentByTeacher.do"; // 老师评价

	public static final String ORDER_DETAIL = HOST + "getTeacherOrderInfo.do"; // 订单详情

	public static final String TEACHER_STATIS = HOST + "getTeacherStatis.do"; // 老师统计

	public static final String TEACHER_HOME_PAGE = HOST + "teacherHomePage.do"; // 老师个人主页

	/**
	 * GOOD_TEACHERS, STUDENT_INFO_BY_ID and TEACHER_SYSMSG_UNREAD are not final and can be
	 * reassigned at runtime, but like the final ones they are built from HOST only once.
	 */
	public static String GOOD_TEACHERS = HOST + "getTeacherInHome.do"; // 获取精品老师

	public static String STUDENT_INFO_BY_ID = HOST + "studentInfoById.do"; // 获取学生信息

	public static String TEACHER_SYSMSG_UNREAD = HOST + "getTeacherUnreadNews.do"; // 获取新的系统消息

	public static final String SUG = HOST + "newSug.do"; // 老师提意见

	/**
	 * Same path as TEACHER_HOME_PAGE but ending in ?data=, so the caller appends the request value
	 * directly after the returned text.
	 */
	public static String homePage() {
		return HOST + "teacherHomePage.do?data=";
	}

	public static String teacherInfo() {
		return HOST + "queryTeacherInfo.do?data=";
	}

	public static String teacherCareerByTeacherId() {
		return HOST + "teacherCareerByTeacherId.do?data=";
	}

	public static String teacherShareByTeacherId() {
		return HOST + "teacherShareByTeacherId.do?data=";
	}

	public static String editTeacherInfo() {
		return HOST + "editTeacherInfo.do";
	}

	/**
	 * The upload paths headUpload, teacherPhotoUpload and videoUpload carry no .do suffix, unlike
	 * the other endpoints.
	 */
	public static String uploadHeadImage() {
		return HOST + "headUpload";
	}

	public static String modifyAvatar() {
		return HOST + "modifyAvatar.do";
	}

	public static String saveResume() {
		return HOST + "newTeacherCareer.do";
	}

	public static String modifyTeacherCareer() {
		return HOST + "modifyTeacherCareer.do";
	}

	public static String modifyTeacherShare() {
		return HOST + "modifyTeacherShare.do";
	}

	public static String teacherCareerList() {
		return HOST + "teacherCareerList.do?data=";
	}

	public static String saveShare() {
		return HOST + "newTeacherShare.do";
	}

	public static String teacherShareList() {
		return HOST + "teacherShareList.do?data=";
	}

	public static String teacherPhotoList() {
		return HOST + "teacherPhotoList.do?data=";
	}

	public static String addTeacherPhoto() {
		return HOST + "teacherPhotoUpload";
	}

	public static String deleteTeacherPhoto() {
		return HOST + "deleteTeacherPhoto.do";
	}

	public static String newTeacherVedio() {
		return HOST + "newTeacherVedio.do";
	}

	public static String uploadTeacherVedio() {
		return HOST + "videoUpload";
	}

	public static String modifyPassword() {
		return HOST + "modifyPassword.do";
	}

	public static String teacherVedioList() {
		return HOST + "teacherVedioList.do?data=";
	}

	public static String deleteTeacherVedio() {
		return HOST + "deleteTeacherVedio.do";
	}

	public static String checkVersion() {
		return HOST + "getAppVersion.do";
	}

	/**
	 * Appends teacherId unencoded and the current millisecond clock as t, so two calls give
	 * different URLs. For teacherId 42 the result is HOST followed by indexPage.do?teacherId=42&t=
	 * and the time. A null teacherId yields the text null.
	 */
	public static String getSheQvUrl(String teacherId) {
		return HOST + "indexPage.do?teacherId=" + teacherId + "&t=" + System.currentTimeMillis();
	}

	/**
	 * The media paths hang off different bases: thumb, avatar and photo off IMG_HOST, audio off
	 * FILE_HOST and video off UPYUN, each ending without a trailing slash.
	 */
	public static String videoThumb() {
		return IMG_HOST + "thumb";
	}

	public static String avatar() {
		return IMG_HOST + "avatar";
	}

	public static String photo() {
		return IMG_HOST + "photo";
	}

	public static String vedio() {
		return UPYUN + "video";
	}

	public static String audio() {
		return FILE_HOST + "audio";
	}

	public static String teacherPersonalHome() {
		return HOST + "teacherPersonalPage.do?data=";
	}

	public static String getSubject() {
		return HOST + "getSubject.do";
	}

	public static String subjectConfig() {
		return HOST + "subjectConfig.do";
	}

	public static String teacherSubject() {
		return HOST + "teacherSubject.do?data=";
	}

	public static String getTeacherKeshi() {
		return HOST + "getTeacherKeshi.do?data=";
	}

	public static String newKeshi() {
		return HOST + "newKeshi.do";
	}

	public static String getVCode() {
		return HOST + "getVCode.do";
	}

	public static String getVCodeForForgetPass() {
		return HOST + "getVCodeForForgetPass.do";
	}

	public static String checkForgetPassVCode() {
		return HOST + "checkForgetPassVCode.do?data=";
	}

	public static String newTeacherAuth() {
		return HOST + "newTeacherAuth.do";
	}

	public static String getTeacherAuth() {
		return HOST + "getTeacherAuth.do?data=";
	}

	public static String addVideoFile() {
		return HOST + "addVideoFile.do";
	}

	public static String modifyTeacherIntro() {
		return HOST + "modifyTeacherIntro.do";
	}

	public static String getTeacherIntro() {
		return HOST + "getTeacherIntro.do?data=";
	}

	public static String newTeacherVoice() {
		return HOST + "newTeacherVoice.do";
	}

	public static String teacherVoiceList() {
		return HOST + "teacherVoiceList.do?data=";
	}

	public static String deleteTeacherVoice() {
		return HOST + "deleteTeacherVoice.do";
	}

	public static String modifyPasswordByAccount() {
		return HOST + "modifyPasswordByAccount.do";
	}

	public static String addSingleSubject() {
		return HOST + "addSingleSubject.do";
	}

	public static String addClassSubject() {
    		return HOST + "addClassSubject.do";
    }

	public static String getTeacherSubject() {
		return HOST + "getTeacherSubject.do?data=";
	}

	public static String addKb() {
		return HOST + "addKb.do";
	}

	public static String getKb() {
		return HOST + "getKb.do?data=";
	}

	/**
	 * Deletions here take their input through ?data=, whereas deleteTeacherPhoto,
	 * deleteTeacherVedio, deleteTeacherVoice and deleteTeacherConcat do not.
	 */
	public static String deleteKb() {
		return HOST + "deleteKb.do?data=";
	}

	public static String deleteTeacherSubject() {
		return HOST + "deleteTeacherSubject.do?data=";
	}

	public static String deleteTeacherCareer() {
		return HOST + "deleteTeacherCareer.do?data=";
	}

	public static String deleteTeacherShare() {
		return HOST + "deleteTeacherShare.do?data=";
	}

	/**
	 * videoName is appended as it stands, so a name containing & or # would change the query; it
	 * must already be URL-encoded.
	 */
	public static String videoPlayer(String videoName) {
		return HOST + "video.jsp?videoName=" + videoName;
	}
	
	public static String getTeacherClassConfig() {
		return HOST + "getTeacherClassConfig.do?data=";
	}
	
	public static String getTeacherSelfKm() {
		return HOST + "getTeacherSelfKm.do?data=";
	}
	
	public static String service() {
		return HOST + "service.html";
	}
	
	public static String newOrUpdateTeacherConcat() {
		return HOST + "newOrUpdateTeacherConcat.do";
	}
	
	public static String newOrUpdateStudentConcat() {
		return HOST + "newOrUpdateStudentConcat.do";
	}
	
	public static String getTeacherConcats() {
		return HOST + "getTeacherConcats.do?data=";
	}
	
	public static String getConcatTeacherName() {
		return HOST + "getConcatTeacherName.do?data=";
	}
	
	public static String getConcatStudentName() {
		return HOST + "getConcatStudentName.do?data=";
	}
	
	/**
	 * Same URL as DELETE_TEACHER_CONTACT, but computed from the current HOST on each call.
	 */
	public static String deleteTeacherConcat(){
		return HOST + "deleteTeacherConcat.do";
	}
}
