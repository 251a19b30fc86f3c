/*
 * Holds the logged-in user's ids, account, token and chat details, with the teacher's own info
 * nested as a TeacherInfoEntity.
 */
package com.selririx.android.lapp.model.entity;

/**
 * The logged-in user, as the login reply sends it; kept as JSON under "l_current_user".
 */
public class UserEntity {
	private int id;
	private String account;
	/**
	 * Renaming a property changes its JSON key, so a user already saved under the old key no
	 * longer fills that field.
	 */
	private String token;
	private int teacherId;
	private String teacherHX;
	private String teacherAvatar;
	/**
	 * Nested object, saved and read back inside the same JSON text; when absent it stays null, so
	 * check it before calling getDisplayName.
	 */
	private TeacherInfoEntity teacherInfo;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public int getTeacherId() {
		return teacherId;
	}
	public void setTeacherId(int teacherId) {
		this.teacherId = teacherId;
	}
	public String getTeacherHX() {
		return teacherHX;
	}
	public void setTeacherHX(String teacherHX) {
		this.teacherHX = teacherHX;
	}
	public String getTeacherAvatar() {
		return teacherAvatar;
	}
	public void setTeacherAvatar(String teacherAvatar) {
		this.teacherAvatar = teacherAvatar;
	}
	public TeacherInfoEntity getTeacherInfo() {
		return teacherInfo;
	}
	public void setTeacherInfo(TeacherInfoEntity teacherInfo) {
		this.teacherInfo = teacherInfo;
	}
}
