/*
 * Builds the server endpoint URLs. HOST and the media bases are derived from the shared ROOT once,
 * when the class loads. Each method joins a fixed path onto one of them, and only getSheQvUrl and
 * videoPlayer take arguments. Paths ending in "?data=" need URL-encoded JSON appended by the
 * caller, as ChatDao and Http.GetJson do. ChatDao sends POST bodies to the paths that lack that
 * suffix.
 */
package com.selririx.old.http;

public class Api {
	/**
	 * These fields are static but not final, and the concatenations run only at class
	 * initialization, so reassigning ROOT later leaves HOST, IMG_HOST and FILE_HOST on the old
	 * root.
	 */
	public static String ROOT = com.selririx.android.lapp.app.Api.ROOT;
	/**
	 * Relies on ROOT being initialized first; static initializers run top to bottom, so moving
	 * this above ROOT would produce a URL starting with "null".
	 */
	public static String HOST = ROOT + "selririxMobile/";
	/**
	 * Media bases: IMG_HOST and FILE_HOST build on ROOT, but UPYUN is a separate host (the system
	 * property selririx.media, when set, points it elsewhere).
	 */
	public static String IMG_HOST = ROOT + "res/selririxMobile/img/";
	public static String FILE_HOST = ROOT + "res/selririxMobile/file/";
	public static String UPYUN = System.getProperty("selririx.media", "http://media-bucket.example/");

	// 用户注册
	public static String regist() {
		return HOST + "newUser.do";
	}

	// 登陆
	public static String login() {
		// Nothing is encoded here; the caller must append an already URL-encoded JSON string right
		// after "data=".
		return HOST + "login.do?data=";
	}

	// 首页
	public static String homePage() {
		return HOST + "teacherHomePage.do?data=";
	}
	//获取老师基本资料
	public static String teacherInfo(){
		return HOST + "queryTeacherInfo.do?data=";
	}
	// 修改头像
	public static String modifyAvatar() {
		return HOST + "modifyAvatar.do";
	}

	// 保存简历
	public static String saveResume() {
		return HOST + "newTeacherCareer.do";
	}

	// 修改简历
	public static String modifyTeacherCareer() {
		return HOST + "modifyTeacherCareer.do";
	}

	// 修改分享
	public static String modifyTeacherShare() {
		return HOST + "modifyTeacherShare.do";
	}

	// 简历列表
	public static String teacherCareerList() {
		return HOST + "teacherCareerList.do?data=";
	}
	public static String teacherCareerByTeacherId(){
		return HOST + "teacherCareerByTeacherId.do?data=";
	}
	public static String teacherShareByTeacherId(){
		return HOST + "teacherShareByTeacherId.do?data=";
	}
	//修改老师信息
	public static String editTeacherInfo(){
		return HOST + "editTeacherInfo.do";
	}
	//上传头像
	public static String uploadHeadImage(){
		// Like videoUpload below, this upload path has no ".do" suffix, unlike the action paths
		// around it.
		return HOST + "headUpload";
	}
	// 保存分享
	public static String saveShare() {
		return HOST + "newTeacherShare.do";
	}

	// 分享列表
	public static String teacherShareList() {
		return HOST + "teacherShareList.do?data=";
	}

	// 相册列表
	public static String teacherPhotoList() {
		return HOST + "teacherPhotoList.do?data=";
	}

	// 新增照片
	public static String newTeacherPhoto() {
		return HOST + "newTeacherPhoto.do";
	}

	// 删除照片
	public static String deleteTeacherPhoto() {
		return HOST + "deleteTeacherPhoto.do";
	}

	// 新增视频
	public static String newTeacherVedio() {
		return HOST + "newTeacherVideo.do";
	}

	// 上传视频
	public static String uploadTeacherVedio() {
		return HOST + "videoUpload";
	}
	// 修改密码
	public static String modifyPassword() {
		return HOST + "modifyPassword.do";
	}

	// 视频列表
	public static String teacherVedioList() {
		return HOST + "teacherVideoList.do?data=";
	}
	// 删除视频
	public static String deleteTeacherVedio() {
		return HOST + "deleteTeacherVideo.do";
	}
	
	// 检查新版本
	public static String checkVersion() {
		return HOST + "getAppVersion.do";
	}

	// 社区链接
	public static String getSheQvUrl(String teacherId) {
		// Appending the current time in milliseconds as t makes every call return a distinct URL;
		// teacherId is inserted as given, so callers must pass a value that is already URL-safe.
		return HOST + "indexPage.do?teacherId=" + teacherId + "&t="+System.currentTimeMillis();
	}
	// 视频缩略图
	public static String videoThumb() {
		// Media helpers return base prefixes with no trailing slash, e.g. IMG_HOST + "thumb".
		return IMG_HOST + "thumb";
	}

	// 头像
	public static String avatar() {
		return IMG_HOST + "avatar";
	}

	// 相册
	public static String photo() {
		return IMG_HOST + "photo";
	}

	// 视频
	public static String vedio() {
		// Only the video base is built on UPYUN; thumbnails and photos stay on IMG_HOST and audio
		// on FILE_HOST.
		return UPYUN + "video";
	}

	// 录音
	public static String audio() {
		return FILE_HOST + "audio";
	}
	//获取其他老师的个人首页
	public static String teacherPersonalHome(){
		return HOST + "teacherPersonalPage.do?data=";
	}

	// 科目列表
	public static String getSubject() {
		return HOST + "getSubject.do";
	}
	//获取老师教学配置
	public static String subjectConfig(){
		return HOST + "subjectConfig.do";
	}
	//获取老师科目
	public static String teacherSubject(){
		return HOST + "teacherSubject.do?data=";
	}
	//获取老师课时费
	public static String getTeacherKeshi(){
		return HOST + "getTeacherKeshi.do?data=";
	}
	//新增课时费
	public static String newKeshi(){
		return HOST + "newKeshi.do";
	}
	//获取验证码
	public static String getVCode(){
		return HOST + "getVCode.do";
	}
	
	//获取验证码（忘记密码用）
	public static String getVCodeForForgetPass(){
		return HOST + "getVCodeForForgetPass.do";
	}
	
	//检查忘记密码的验证码
	public static String checkForgetPassVCode(){
		return HOST + "checkForgetPassVCode.do?data=";
	}
	//新增老师认证
	public static String newTeacherAuth(){
		return HOST + "newTeacherAuth.do";
	}
	//获取老师认证
	public static String getTeacherAuth(){
		return HOST + "getTeacherAuth.do?data=";
	}
	//新增视频文件
	public static String addVideoFile(){
		return HOST + "addVideoFile.do";
	}
	//修改老师个人简介
	public static String modifyTeacherIntro(){
		return HOST + "modifyTeacherIntro.do";
	}
	//获取老师个人简介
	public static String getTeacherIntro(){
		return HOST + "getTeacherIntro.do?data=";
	}
	//新增老师录音
	public static String newTeacherVoice(){
		return HOST + "newTeacherVoice.do";
	}
	//获取老师个人录音
	public static String teacherVoiceList(){
		return HOST + "teacherVoiceList.do?data=";
	}
	//删除老师个人录音
	public static String deleteTeacherVoice(){
		return HOST + "deleteTeacherVoice.do";
	}
	
	//根据账号修改密码
	public static String modifyPasswordByAccount(){
		return HOST + "modifyPasswordByAccount.do";
	}
	//添加单次教学科目选择记录
	public static String addSingleSubject(){
		return HOST + "addSingleSubject.do";
	}
	//添加班级教学科目选择记录
	public static String addClassSubject(){
		return HOST + "addClassSubject.do";
	}
	//获取老师的教学科目
	public static String getTeacherSubject(){
		return HOST + "getTeacherSubject.do?data=";
	}
	//添加课表
	public static String addKb(){
		return HOST + "addKb.do";
	}
	//获取课表
	public static String getKb(){
		return HOST + "getKb.do?data=";
	}
	//删除课表
	public static String deleteKb(){
		// deleteKb, deleteTeacherSubject, deleteTeacherCareer and deleteTeacherShare end in
		// "?data=", unlike deleteTeacherPhoto, so they take their parameters in the query string.
		return HOST + "deleteKb.do?data=";
	}
	//删除老师科目
	public static String deleteTeacherSubject(){
		return HOST + "deleteTeacherSubject.do?data=";
	}
	//删除老师简历
	public static String deleteTeacherCareer(){
		return HOST + "deleteTeacherCareer.do?data=";
	}
	//删除老师分享
	public static String deleteTeacherShare(){
		return HOST + "deleteTeacherShare.do?data=";
	}
	//视频播放
	public static String videoPlayer(String videoName){
		// videoName is concatenated without encoding, so it must already be URL-safe.
		return HOST + "video.jsp?videoName="+videoName;
	}
	//获取老师年级，段位，课程分类配置
	public static String getTeacherClassConfig(){
		return HOST + "getTeacherClassConfig.do?data=";
	}
	//获取老师自授课程配置
	public static String getTeacherSelfKm(){
		return HOST + "getTeacherSelfKm.do?data=";
	}
	//软件条款
	public static String service(){
		// A static page rather than a .do action.
		return HOST + "service.html";
	}

	/**
	 * 新增或建立老师用户间联系方式
	 */
	public static String newOrUpdateTeacherConcat() {
		return HOST + "newOrUpdateTeacherConcat.do";
	}

	/**
	 * 新增或建立学生用户间联系方式
	 */
	public static String newOrUpdateStudentConcat() {
		return HOST + "newOrUpdateStudentConcat.do";
	}

	/**
	 * Used by ChatDao.getTeacherConcats, which appends the encoded JSON holding master and the
	 * auth fields.
	 */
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
	 * ChatDao.deleteConcat posts an id body here, and the reply's errorCode decides success.
	 */
	public static String deleteTeacherConcat() {
		return HOST + "deleteTeacherConcat.do";
	}
}
